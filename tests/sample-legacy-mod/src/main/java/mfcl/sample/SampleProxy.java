package mfcl.sample;

/** The sample's proxy on a server: no renderers to register. */
public class SampleProxy {
    void registerRenderers() {}
}
