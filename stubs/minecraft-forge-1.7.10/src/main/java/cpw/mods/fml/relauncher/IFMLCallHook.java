// Stand-in for FML 1.7.10's cpw.mods.fml.relauncher.IFMLCallHook: a coremod's setup class.
package cpw.mods.fml.relauncher;

import java.util.Map;
import java.util.concurrent.Callable;

public interface IFMLCallHook extends Callable<Void> {
    void injectData(Map<String, Object> data);
}
