package com.ss.android.account.social;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Records named checkpoints and builds a per-step timing breakdown. Step times are measured from
 * the previous checkpoint, and the first step is measured from construction.
 */
public final class DurationLogger
{
  private static SimpleDateFormat dateFormat = new SimpleDateFormat();
  private List<Checkpoint> checkpoints;
  private String name;
  private long startTime;
  private int maxLabelWidth;

  public DurationLogger(String name)
  {
    this.name = name;
    this.checkpoints = new ArrayList();
    this.startTime = System.currentTimeMillis();
  }

  public final void mark(String label)
  {
    this.checkpoints.add(new Checkpoint(label));
    // Labels are padded to the longest label seen, so the time columns line up.
    this.maxLabelWidth = Math.max(this.maxLabelWidth, label.length());
  }

  public final void dump()
  {
    StringBuilder report = new StringBuilder();
    // With no checkpoints there is nothing to report, and no total can be computed.
    if (this.checkpoints.size() == 0)
      return;
    long start = this.startTime;
    long lastTime = this.startTime;
    // The total runs only up to the last checkpoint. Time after the last mark() is not counted.
    long total = this.checkpoints.get(-1 + this.checkpoints.size()).time - lastTime;
    lastTime = start;
    Iterator iterator = this.checkpoints.iterator();
    while (true)
    {
      if (!iterator.hasNext())
      {
        report.insert(0, String.format("benchmark '%s' duration: %f seconds, start at: %s\n", new Object[] { this.name, Float.valueOf(((float)total) / 1000.0F), dateFormat.format(new Date(this.startTime)) }));
        return;
      }
      Checkpoint checkpoint = (Checkpoint)iterator.next();
      report.append("  ").append(String.format("%-" + this.maxLabelWidth + "s", new Object[] { checkpoint.label })).append(": ");
      long step = checkpoint.time - lastTime;
      // Each step's share is a whole percent of the total. Example: checkpoints 500 ms and 2000 ms
      // after start give 0.5000 s at 25% and 1.5000 s at 75%.
      report.append(String.format("%8.4f", new Object[] { Float.valueOf(((float)step) / 1000.0F) })).append(" seconds").append(String.format("  %2d%%", new Object[] { Long.valueOf(step * 100L / total) })).append("\n");
      lastTime = checkpoint.time;
    }
  }

  static final class Checkpoint
  {
    public String label;
    public long time;

    Checkpoint(String label)
    {
      this.label = label;
      this.time = System.currentTimeMillis();
    }
  }
}
