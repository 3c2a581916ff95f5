/*
 * Blurs an ARGB pixel array and returns a new array of the same length, leaving the input
 * unchanged. filter builds a one-dimensional kernel once with makeKernel and runs
 * convolveAndTranspose twice, first over the rows and then over the columns. Because the blur is
 * split this way, each pixel costs 2r+1 samples per pass instead of (2r+1) squared. The radius
 * field is the only state and is read on each filter call.
 */
package com.home.kite.launcher.util;

/**
 * Gaussian blur of ARGB pixels: a normalised Gaussian kernel (sigma = radius / 3) run across the
 * rows and then down the columns, with edge pixels repeated past the borders.
 */
public class GaussianFilter {

	private float radius = 2;

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public float getRadius() {
		return radius;
	}

	public int[] filter(int[] argb, int width, int height) {
		// Radii below 1 and empty images return a copy, so the caller always receives an array it
		// owns. argb must hold width * height pixels.
		if (radius < 1 || width == 0 || height == 0) {
			return argb.clone();
		}
		float[] kernel = makeKernel(radius);
		int[] tmp = new int[argb.length];
		int[] out = new int[argb.length];
		// Each pass writes transposed, so the second pass over tmp blurs the columns and
		// transposes the image back.
		convolveAndTranspose(kernel, argb, tmp, width, height);
		convolveAndTranspose(kernel, tmp, out, height, width);
		return out;
	}

	static float[] makeKernel(float radius) {
		// Example: radius 4 gives r = 4, nine taps, sigma = 4/3 and sigma22 of about 3.56. Before
		// normalising, the outermost taps weigh exp(-16/3.56), about 0.011 of the centre tap.
		int r = (int) Math.ceil(radius);
		int rows = r * 2 + 1;
		float[] matrix = new float[rows];
		float sigma = radius / 3;
		float sigma22 = 2 * sigma * sigma;
		float total = 0;
		for (int row = -r; row <= r; row++) {
			float value = (float) Math.exp(-(row * row) / sigma22);
			matrix[row + r] = value;
			total += value;
		}
		// Dividing by the total makes the weights add up to 1, so a flat area keeps its exact
		// colour.
		for (int i = 0; i < rows; i++) {
			matrix[i] /= total;
		}
		return matrix;
	}

	private static void convolveAndTranspose(float[] kernel, int[] in, int[] out, int width,
			int height) {
		int cols2 = kernel.length / 2;
		for (int y = 0; y < height; y++) {
			// Pixel (x, y) is written to index x * height + y, which stores the result transposed
			// as a height-by-width image.
			int index = y;
			int ioffset = y * width;
			for (int x = 0; x < width; x++) {
				float r = 0, g = 0, b = 0, a = 0;
				for (int col = -cols2; col <= cols2; col++) {
					float f = kernel[cols2 + col];
					// Clamping the sample index repeats the border pixel, so edges do not darken
					// or fade toward transparent.
					int ix = x + col;
					if (ix < 0) {
						ix = 0;
					} else if (ix >= width) {
						ix = width - 1;
					}
					int rgb = in[ioffset + ix];
					// Each channel, alpha included, is blurred on its own with the same weights.
					// Colours are not premultiplied by alpha.
					a += f * ((rgb >>> 24) & 0xff);
					r += f * ((rgb >> 16) & 0xff);
					g += f * ((rgb >> 8) & 0xff);
					b += f * (rgb & 0xff);
				}
				out[index] = (clamp(a) << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
				index += height;
			}
		}
	}

	private static int clamp(float c) {
		// Rounds half up and clamps to 0..255, because float sums can land slightly past 255 on
		// pure white.
		int v = (int) (c + 0.5f);
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
