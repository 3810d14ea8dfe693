/*
 * SM-2 spaced-repetition scheduling: works out review intervals and updates the ease factor from a
 * 0–5 quality score.
 */
package com.tormetor.mywordlist.free.spacedrepetition;

// Spaced Repetition System Algorithm (SM2) used for prioritizing words by score


public class SM2 extends SchedulingAlgorithm {

    public SM2() {
        this.eFactor = 2.50;
        this.qualityResponse = 0;
    }

    public SM2(double eFactor, int qualityResponse) {
        this.eFactor = eFactor;
        this.qualityResponse = qualityResponse;
    }

    /**
     * Inputs 1 and 2 give fixed steps of 1 and 6. Larger inputs scale by eFactor and are
     * truncated; for example, 3 with eFactor 2.5 gives 5. Zero or negative inputs give 0.
     */
    public int getNextInterval(int previousInterval) {
        if (previousInterval == 1)
            return 1;
        else if (previousInterval == 2)
            return 6;
        else if (previousInterval > 2)
            return (int) ((previousInterval - 1) * eFactor);
        else
            return 0;
    }

    @Override
    public double getNewEFactor() {
        // With quality 5, s is +0.1; with 3, it is 0.1−2×0.12=−0.14; with 0, it is −0.8. The
        // result is never allowed below 1.3.
        double s = 0.1 - (5 - this.qualityResponse) * (0.08 + (5 - this.qualityResponse) * 0.02);
        double newEFactor = this.eFactor + s;
        if (newEFactor < 1.3) {
            return 1.3;
        } else {
            return newEFactor;
        }
    }
}
