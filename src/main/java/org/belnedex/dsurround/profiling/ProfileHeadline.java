package org.belnedex.dsurround.profiling;

/**
 * The line a recording is summed up in: its frame rate and the effect taking the largest share of
 * drawing.
 *
 * @param fps      the recording's frame rate
 * @param effect   the effect's name
 * @param gpuShare its share of the frame's GPU drawing time, 0 to 1
 * @param cpuShare its share of the frame's CPU drawing time, 0 to 1
 */
record ProfileHeadline(int fps, String effect, double gpuShare, double cpuShare) {
}
