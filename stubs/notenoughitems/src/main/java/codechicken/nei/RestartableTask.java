// Stand-in for NEI's codechicken.nei.RestartableTask: background work that a restart begins anew.
package codechicken.nei;

public abstract class RestartableTask {
    private final String name;
    private Thread thread;

    public RestartableTask(String name) {
        this.name = name;
    }

    /** Stops the running work and starts it again. */
    public synchronized void restart() {
        stop();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        }, name);
        thread.start();
    }

    public synchronized void stop() {
        if (thread != null) thread.interrupt();
    }

    public abstract void execute();
}
