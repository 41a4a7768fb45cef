package github.com.gengyoubo.mfcl.bridge;

/** Marker interface for MFCL bridge classes. */
public interface LegacyBridgeMarker {}
