// Starts the stand-ins that the app needs under its host: the API server, the detector, the UDP camera.
package host;

public final class StandIns {
    private StandIns() {
    }

    public static void startAll() {
        apiserver.ApiServer.ensureStarted();
        detector.DetectorStandIn.install();
        udpcam.UdpCameraStandIn.start();
        udpcam.CamDetectServiceHost.install();
    }
}
