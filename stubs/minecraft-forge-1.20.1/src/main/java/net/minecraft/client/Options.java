// Stand-in for Minecraft 1.20.1's net.minecraft.client.Options: the client options MFCL reads and sets.
package net.minecraft.client;

public final class Options {
    public String f_92075_ = "en_us";
    public boolean f_92126_ = true;
    public boolean f_92062_;
    public final KeyMapping f_92095_ = new KeyMapping("key.use");
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Integer> simulationDistance = new OptionInstance<>(12);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Integer> m_231984_() { return renderDistance; }

    public OptionInstance<Integer> m_232001_() { return simulationDistance; }

    public CameraType m_92176_() { return cameraType; }

    public void m_92157_(CameraType type) { cameraType = type; }
}
