/*
 * Measures wall-clock milliseconds between consecutive tick() calls into deltaTime, and reset()
 * restarts the measurement from now. tickCount counts ticks and drops back to zero once more than
 * period (1000 ms) has passed since periodStart.
 */
package unnamed;

public final class FrameTimer {
    private long lastTime;
    private int tickCount;
    private long periodStart;
    private int period = 1000;
    public int deltaTime;

    public FrameTimer() {
        reset();
    }

    public final void reset() {
        tickCount = 0;
        lastTime = System.currentTimeMillis();
        periodStart = lastTime;
        deltaTime = 0;
    }

    public final void tick() {
        long now = System.currentTimeMillis();
        
        // Calculate delta time from last tick
        deltaTime = (int) (now - lastTime);
        lastTime = now;
        
        // Increment tick counter
        tickCount++;

        // Reset counter if period exceeded
        if (now - periodStart > period) {
            tickCount = 0;
            periodStart = now;
        }
    }
}
