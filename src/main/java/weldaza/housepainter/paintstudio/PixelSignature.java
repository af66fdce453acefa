/*
 * Turns pixels of parent.originalBitmapPixels into six-byte gradient signatures. Each of red,
 * green and blue gets the change to the pixel `distance` columns to the right and `distance` rows
 * below, halved. generateFromImage indexes the row-major pixel array and calls generate.
 * generateFromImageAveraged averages five such signatures, and SignatureToRGB maps one to a
 * colour. value scores a single signature, and TemporalDiff compares two. All intermediate values
 * live in static fields shared by every call.
 */
package weldaza.housepainter.paintstudio;

import android.graphics.Color;

public class PixelSignature {


	/**
	 * Array indices: each channel's X gradient is followed by its Y gradient.
	 */
	static short RED_X=0;
	static short RED_Y=1;

	static short GREEN_X=2;
	static short GREEN_Y=3;

	static short BLUE_X=4;
	static short BLUE_Y=5;

	/**
	 * Pixel offset to both the right and the below neighbour.
	 */
	static int distance = 3;
	static int rowLocation = 0;
	static int w = 0;

	static int iRed, iGreen, iBlue;
	static int rightRed, rightGreen, rightBlue;
	static int belowRed, belowGreen, belowBlue;

	static int XRgradient, XGgradient, XBgradient;
	static int YRgradient, YGgradient, YBgradient;
	static int diff;


	/**
	 * Alpha is masked off. Each gradient is neighbour minus centre, in -255..255, and halving
	 * truncates toward zero into -127..127, which fits a signed byte. For example, centre red 200
	 * and right red 40 give (40-200)/2 = -80.
	 */
	static byte[] generate( short h, short v, int center, int right, int below, byte[] Gradients) {

		iRed   = (center & 0x00ff0000) >> 16;
		iGreen = (center & 0x0000ff00) >> 8;
		iBlue  =  center & 0x000000ff;

		rightRed   = (right & 0x00ff0000) >> 16;
		rightGreen = (right & 0x0000ff00) >> 8;
		rightBlue  =  right & 0x000000ff;

		belowRed   = (below & 0x00ff0000) >> 16;
		belowGreen = (below & 0x0000ff00) >> 8;
		belowBlue  =  below & 0x000000ff;

		XRgradient = rightRed - iRed;
		XGgradient = rightGreen - iGreen;
		XBgradient = rightBlue - iBlue;

		YRgradient = belowRed - iRed;
		YGgradient = belowGreen - iGreen;
		YBgradient = belowBlue - iBlue;

		// halve so each gradient fits in a byte
		XRgradient /= 2;
		XGgradient /= 2;
		XBgradient /= 2;



		YRgradient /= 2;
		YGgradient /= 2;
		YBgradient /= 2;

		// The caller's array is filled in place, and a new one is created only when null is
		// passed.
		if ( Gradients == null )
			Gradients = new byte[6];

		Gradients[RED_X]=(byte)XRgradient;
		Gradients[RED_Y]=(byte)YRgradient;
		Gradients[GREEN_X]=(byte)XGgradient;
		Gradients[GREEN_Y]=(byte)YGgradient;
		Gradients[BLUE_X]=(byte)XBgradient;
		Gradients[BLUE_Y]=(byte)YBgradient;

		return Gradients;
	}

	/**
	 * A flat area gives all-zero gradients and so mid-grey 128 per channel. Example: RED_X 10,
	 * RED_Y 5 gives red 128 + 15*2 = 158. Each channel is clamped to 0..255.
	 */
	static int SignatureToRGB( final PaintStudio parent, int x, int y, byte[] dummy ) {

		// A null buffer is replaced here. generateFromImage may also return a fresh zeroed array
		// instead of the one passed in.
		if ( dummy == null )
			dummy = new byte[] { 0,0,0,0,0,0 };

		dummy = generateFromImage(parent,x,y,dummy);

		// Each channel's X and Y gradients are summed. Only sums in -64..63 map inside 0..255
		// before clamping, since 128 + 63*2 = 254.
		int r = dummy[RED_X] + dummy[RED_Y];
		int g = dummy[GREEN_X] + dummy[GREEN_Y];
		int b = dummy[BLUE_X]  + dummy[BLUE_Y];

		r = Math.max(0, Math.min(255, 128 + (r*2)));
		g = Math.max(0, Math.min(255, 128 + (g*2)));
		b = Math.max(0, Math.min(255, 128 + (b*2)));

		int result = Color.rgb(r, g, b);
		return result;
	}





	/**
	 * Sum of absolute gradients: 0 for a flat area, at most 768, since bytes widen to int and
	 * abs(-128) is 128.
	 */
	public static int value( byte[] Gradients ) {
		return Math.abs(Gradients[0]) + Math.abs(Gradients[1])
		+ Math.abs(Gradients[2]) + Math.abs(Gradients[3])
		+ Math.abs(Gradients[4]) + Math.abs(Gradients[5]);
	}


	/**
	 * L1 distance between two signatures. The bytes are subtracted as ints, so each term is at
	 * most 255 and cannot wrap. The total is also left in the static diff.
	 */
	public static int TemporalDiff(byte[] Gradients, byte[] otherGradients) {
		diff = 0;
		diff += Math.abs(Gradients[0] - otherGradients[0]);
		diff += Math.abs(Gradients[1] - otherGradients[1]);
		diff += Math.abs(Gradients[2] - otherGradients[2]);
		diff += Math.abs(Gradients[3] - otherGradients[3]);
		diff += Math.abs(Gradients[4] - otherGradients[4]);
		diff += Math.abs(Gradients[5] - otherGradients[5]);
		return diff;
	}


	static public byte[] generateFromImage(final PaintStudio parent, int h, int v, byte[] dummy) {
		short x = (short) h;
		short y = (short) v;

		// Row-major indexing: centre = w*y + x, right = +distance, below = +w*distance. With w
		// 640, x 10, y 2, that gives 1290, 1293 and 3210.
		w = parent.IMAGE_WIDTH;
		rowLocation = (w * y);

		// An index outside the array, for example a negative one from row v-1 at the top edge, or
		// a null pixel array, falls to the catch. It returns a new all-zero signature rather than
		// the caller's buffer.
		try {
			generate(	x,y,	parent.originalBitmapPixels[rowLocation + x]				,
					parent.originalBitmapPixels[rowLocation + (x + distance) ]	,
					parent.originalBitmapPixels[rowLocation + x + ( w * distance) ],
					dummy);
		} catch ( Exception e ) {	dummy = new byte[] { 0,0,0,0,0,0 };	}
		return dummy;
	}

	/**
	 * Averages the signatures at the pixel and its four direct neighbours, summed as ints so the
	 * total cannot wrap. Integer division truncates toward zero.
	 */
	static public byte[] generateFromImageAveraged(final PaintStudio parent, int h, int v) {
		byte [] dummy;
		// Zero signatures from out-of-range neighbours still count in the divisor of 5, pulling
		// averages at the borders toward zero.
		byte [] middle = generateFromImage(parent, h, v, new byte[] { 0,0,0,0,0,0 });

		byte [] up = generateFromImage(parent, h, v-1, new byte[] { 0,0,0,0,0,0 });
		byte [] down = generateFromImage(parent, h, v+1, new byte[] { 0,0,0,0,0,0 });
		byte [] left = generateFromImage(parent, h-1, v, new byte[] { 0,0,0,0,0,0 });
		byte [] right = generateFromImage(parent, h+1, v, new byte[] { 0,0,0,0,0,0 });

		dummy =new byte [] { 0,0,0,0,0,0 };

		for ( int i = 0; i < 6; i ++ ) {
			int sum = middle[i];
			sum += up[i];
			sum += down[i];
			sum += left[i];
			sum += right[i];
			// The sum lies in -640..635, so sum/5 fits a byte. Division truncates, so -7/5 is -1.
			dummy[i] = (byte) (sum / 5);
		}


		return dummy;
	}



}
