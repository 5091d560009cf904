/*
 * Defines a Java Flight Recorder event that carries one second's summary of the realistic aurora,
 * saved under the name and category given below. Its fields are package-private, so only code in
 * this package can fill them before the event is committed. JFR writes each field with its label
 * and description.
 */
package org.belnedex.dsurround.profiling;

import jdk.jfr.Category;
import jdk.jfr.Description;
import jdk.jfr.Event;
import jdk.jfr.Label;
import jdk.jfr.Name;
import jdk.jfr.StackTrace;

/**
 * Stack traces are turned off, so each committed event carries only the fields below and no caller
 * frames.
 */
@Name("dsurround.RealisticAurora")
@Label("Realistic Aurora")
@Category("Dynamic Surroundings")
@Description("The realistic aurora over a second: what the night made of it, how finely it was drawn, and the pixels its shader marched")
@StackTrace(false)
public final class RealisticAuroraEvent extends Event {

  @Label("Frames")
  @Description("Frames it was drawn in")
  int frames;

  @Label("Activity")
  @Description("How active the night is (quiet to storm)")
  String activity;

  @Label("Color")
  @Description("The night's colors")
  String color;

  @Label("Phase")
  @Description("Where it was in its night, as of the last frame (growth, breakup, expansion, recovery)")
  String phase;

  @Label("Arcs")
  @Description("Arcs side by side (1 to 4)")
  int arcs;

  /**
   * This is a mean over the frames with the night's gain already applied, so it need not equal any
   * single frame's value.
   */
  @Label("Ray Field")
  @Description("How strong the ray field was, 0 (none) to 1, with the night's gain, mean of the frames")
  float rayField;

  @Label("Quality")
  @Description("How finely it was drawn (Fast: half size, Fancy: full)")
  String quality;

  @Label("Field Samples")
  @Description("Samples of the ray field a step (more at Fast, to make up for its size)")
  int fieldSamples;

  @Label("Width")
  @Description("Width in pixels of what it was drawn to, as of the last frame")
  int width;

  @Label("Height")
  @Description("Height in pixels of what it was drawn to, as of the last frame")
  int height;

  @Label("Strength")
  @Description("How strongly it was drawn, 0 to 1, mean of the frames")
  float strength;

  /**
   * This is a fraction from 0 to 1, while the pixel figure below is an absolute count per frame.
   */
  @Label("Marched Share")
  @Description("Share of the pixels the shader marched (those looking above the horizon), mean of the frames")
  double marchedShare;

  @Label("Pixels Marched")
  @Description("Pixels the shader marched a frame, mean")
  double pixels;

}
