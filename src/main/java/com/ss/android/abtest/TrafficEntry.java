/*
 * An immutable value for one A/B layer whose fields only its package can read; toString prints all
 * four, for example {name=x, experiment=y, randomNum=42, endTimeStamp=0}.
 */
package com.ss.android.abtest;

/**
 * One A/B layer: its name, the experiment group picked for it, the bucket drawn (0-999) and the
 * time the experiment ends (<= 0: never).
 */
final class TrafficEntry {
    final String name;
    final String experiment;
    final int randomNum;
    final long endTimeStamp;

    TrafficEntry(String name, String experiment, int randomNum, long endTimeStamp) {
        this.name = name;
        this.experiment = experiment;
        this.randomNum = randomNum;
        this.endTimeStamp = endTimeStamp;
    }

    @Override
    public String toString() {
        return "{name=" + name + ", experiment=" + experiment + ", randomNum=" + randomNum
                + ", endTimeStamp=" + endTimeStamp + "}";
    }
}
