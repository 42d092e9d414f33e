// Stand-in start, not part of the MIDlet jar: MicroEmulator's Main has no flag for its paint-rate
// cap, and uncapped the game steps about 1,900 times a second here and a race in
// EventDispatcher.put kills the game thread. This sets the cap, then starts Main with the same arguments.
public class SnailLauncher {
    public static void main(String[] args) throws Exception {
        org.microemu.device.ui.EventDispatcher.maxFps = 10;
        org.microemu.app.Main.main(args);
    }
}
