import java.util.TimerTask;

// Timer task that does nothing when run.
final class NoOpTimerTask extends TimerTask {
    NoOpTimerTask(SnailGameCanvas canvas) {}

    /**
     * Declared final, so no subclass can make this task do work.
     */
    @Override
    public final void run() {}
}
