/*
 * Counts down from a start value in one-second steps on a pooled background thread and reports the
 * start, each tick and the end to a listener on the main thread. start() resets the shared counter
 * `current` and launches the loop. stop() clears a volatile flag that the loop polls. Every
 * callback is posted through ThreadUtil, so it reads `current` when it runs on the main thread,
 * not at the moment it was posted.
 */
package com.talvavik.stroboscopiccard.lib.util;

public class CountdownTool {
    private OnCountdownListener mListener;

    public void setListener( final OnCountdownListener listener ) {
        mListener = listener;
    }

    private int mSum;
    /**
     * Volatile so that a stop() call from the main thread is seen by the worker thread's loop.
     */
    private volatile boolean mFlag = true;

    /**
     * A negative sum is ignored and mSum stays 0. For example, createCountdown(-5).start() skips
     * the loop and goes straight to onUpdate(0) and onComplete(0).
     */
    private CountdownTool( int sum ) {
        if ( sum >= 0 ) {
            mSum = sum;
        }
    }

    public static CountdownTool createCountdown( final int sum ) {
        return new CountdownTool( sum );
    }

    private int current;

    public void start() {
        mFlag = true;
        // Resetting here, before the worker starts, lets each start() count down from the full sum
        // again.
        current = mSum;
        ThreadUtil.executeSubCachedThread(
                new Runnable() {
                    @Override
                    public void run() {

                        if ( mListener != null ) {
                            ThreadUtil.executeMainThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                           mListener.onStart(current );
                                        }
                                    }
                            );


                        }

                        // Stops when current reaches 0 or after stop() clears mFlag. mFlag is
                        // checked before each sleep, so a stop takes effect within about one
                        // second. start() sets mFlag again, so a later start() counts afresh.
                        while ( current > 0 ) {

                            if ( !mFlag ) {
                                break;
                            }
                            try {
                                // An interrupt is only printed. The tick is still reported and the
                                // counter still decremented, so an interrupt does not end the
                                // countdown.
                                Thread.sleep( 1000 );
                            } catch ( InterruptedException e ) {
                                e.printStackTrace();
                            }
                            // With sum 3 and no stop, a tick is posted after roughly 1, 2 and 3
                            // seconds, and the counter is then decremented to 2, 1 and 0.
                            if ( mListener != null ) {
                                ThreadUtil.executeMainThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                               mListener.onUpdate(current );
                                            }
                                        } );
                            }
                            current --;
                        }

                        // This runs both when the count reaches 0 and after a stop. onComplete
                        // therefore gets the remaining count, which is 0 only when the countdown
                        // ran to the end.
                        if ( mListener != null ) {
                            ThreadUtil.executeMainThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                           mListener.onUpdate(current );
                                            mListener.onComplete(current );
                                        }
                                    } );
                        }

                    }
                } );
    }

    public void stop() {
        mFlag = false;
    }

    /**
     * All three callbacks are delivered on the main thread through ThreadUtil.executeMainThread.
     */
    public interface OnCountdownListener {
        void onStart( int current );

        void onUpdate( int current );

        void onComplete( int current );
    }

}
