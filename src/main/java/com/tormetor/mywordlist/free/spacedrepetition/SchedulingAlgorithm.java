package com.tormetor.mywordlist.free.spacedrepetition;

/**
 * Base of the spaced repetition schedulers: the ease factor of an item and the quality (0 to 5) of
 * the last answer, from which a scheduler computes the next ease factor.
 */
public abstract class SchedulingAlgorithm {
    protected double eFactor;
    protected int qualityResponse;

    /**
     * Nothing in this class sets eFactor or qualityResponse, so they stay 0 until a subclass
     * assigns them.
     */
    public abstract double getNewEFactor();
}
