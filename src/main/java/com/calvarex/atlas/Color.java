/*
 * Immutable RGBA colors with 0–255 integer channels, matching 0–1 floats and a packed int, built
 * directly from components or parsed from "#rrggbb", "#rrggbbaa" or a fixed set of case-sensitive
 * color names. parseColor sends '#' strings to fromHex and looks other strings up in namedColor.
 * namedColor itself calls fromHex, so a named color ends up in the shared cache under both its
 * name and its hex key. Cache reads take the read lock and inserts take the write lock, with
 * construction done between the two. The static lerp and blendScaled mix two colors and return
 * packed ints rather than Color instances.
 */
package com.calvarex.atlas;

import com.calvarex.collect.Buffers;
import com.calvarex.collect.LruCache;
import com.calvarex.engine.math.MathUtils;

import java.nio.FloatBuffer;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Instances compare and hash by packed value, so two separately built colors with equal channels
 * are equal even when they are not the same cached instance.
 */
public class Color {
	
	/**
	 * Each channel is masked to 0..255 on construction, so out-of-range constructor inputs wrap:
	 * 256 becomes 0 and -1 becomes 255.
	 */
	public final int red, green, blue, alpha;
	/**
	 * Each is the channel divided by 255, so 0 maps to 0.0 and 255 to 1.0; lerp and blendScaled
	 * mix these values, not the integers.
	 */
	public final float redFloat, greenFloat, blueFloat, alphaFloat;

	/**
	 * Alpha sits in the top byte and red in the lowest, the reverse of the hex string order;
	 * opaque pure red packs to 0xff0000ff.
	 */
	public final int packed;

	/**
	 * Keyed by normalized hex strings and by color names alike; every read and write in this class
	 * goes through cacheLock.
	 */
	private static final LruCache cache = new LruCache(64);
	private static final ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
	
	private static final FloatBuffer floatBuffer = Buffers.allocateFloats(4);

	public Color(int red, int green, int blue, int alpha) {
		this.red = red & 0xff;
		this.redFloat = this.red / 255F;
		this.green = green & 0xff;
		this.greenFloat = this.green / 255F;
		this.blue = blue & 0xff;
		this.blueFloat = this.blue / 255F;
		this.alpha = alpha & 0xff;
		this.alphaFloat = this.alpha / 255F;
		// pack receives already-masked channels here, so no bits spill into a neighbouring byte.
		this.packed = Color.pack(this.red, this.green, this.blue, this.alpha);
	}

	/**
	 * Expects the normalized "#rrggbbaa" form that fromHex builds; channels are read in string
	 * order, with red from the top byte.
	 */
	private Color(String string) {
		// Long.decode reads the '#' prefix as hexadecimal. Long is needed because "#ffffffff"
		// exceeds int range, and intValue keeps the low 32 bits, so "#ff000080" gives red 255,
		// green 0, blue 0, alpha 128. A non-hex digit makes Long.decode throw
		// NumberFormatException.
		final int rgba = Long.decode(string).intValue();
		this.red = rgba >>> 24 & 0xff;
		this.green = rgba >>> 16 & 0xff;
		this.blue = rgba >>> 8 & 0xff;
		this.alpha = rgba & 0xff;
		this.redFloat = this.red / 255F;
		this.greenFloat = this.green / 255F;
		this.blueFloat = this.blue / 255F;
		this.alphaFloat = this.alpha / 255F;
		this.packed = Color.pack(red, green, blue, alpha);
	}

	/**
	 * Rounds half up after scaling, e.g. 0.5 becomes 128.0 and then 128; the input is not clamped,
	 * so callers keep it within 0..1.
	 */
	private static final int floatToByte(float value) {
		return (int)(value * 255F + 0.5F);
	}
	
	/**
	 * Linear mix with progress clamped to 0..1, returned in pack order. Black to white at 0.5
	 * gives 128 per channel. Because both inputs lie in 0..1, each result stays within 0..255.
	 */
	public static int lerp(Color from, Color to, float progress) {
		final float
		clampedProgress = MathUtils.clampFloat(progress, 0F, 1F),
		clampedInverse = 1F - clampedProgress;
		final int
		red = floatToByte(from.redFloat * clampedInverse + to.redFloat * clampedProgress),
		green = floatToByte(from.greenFloat * clampedInverse + to.greenFloat * clampedProgress),
		blue = floatToByte(from.blueFloat * clampedInverse + to.blueFloat * clampedProgress),
		alpha = floatToByte((clampedInverse * from.alphaFloat) + (clampedProgress * to.alphaFloat));		
		return pack(red, green, blue, alpha);
	}

	/**
	 * The to weight is amount*intensity and the from weight is intensity*(1-amount), so the
	 * weights sum to intensity and intensity scales the whole mix; each channel is then clamped.
	 * Example: amount 0.25 and intensity 2 give weights 0.5 and 1.5, so a from channel of 1.0
	 * blended with a to channel of 0.0 gives 1.5, which clamps to 255.
	 */
	public static int blendScaled(Color from, Color to, float amount, float intensity) {
		final float
		blendFactor = amount * intensity,
		invFactor = intensity - blendFactor;
		final int
		red = clampToByte(from.redFloat * invFactor + to.redFloat * blendFactor),
		green = clampToByte(from.greenFloat * invFactor + to.greenFloat * blendFactor),
		blue = clampToByte(from.blueFloat * invFactor + to.blueFloat * blendFactor),
		alpha = clampToByte(from.alphaFloat * invFactor + to.alphaFloat * blendFactor);
		return pack(red, green, blue, alpha);
	}

	public static Color fromHex(String hexString) {
		Color color = null;
		// A null string yields null instead of an exception.
		if (hexString != null) {
			final int stringLength = hexString.length();
			// The grouping reads as (neither 7 nor 9 characters) or (no leading '#'), so only
			// "#rrggbb" and "#rrggbbaa" lengths pass.
			if ((stringLength != 7) && (stringLength != 9) || (hexString.charAt(0) != '#')) {
				throw new IllegalArgumentException("invalid color " + hexString);
			}
			final String hexCode;
			// Six-digit codes get "ff" appended, making them opaque and giving them the same key
			// as the eight-digit form; lowercasing also makes "#FF0000" and "#ff0000ff" one cache
			// entry.
			if (stringLength == 7) {
				hexCode = new StringBuilder(9).append(hexString.toLowerCase(Locale.US)).append("ff").toString().intern();
			}
			else {
				hexCode = hexString.toLowerCase(Locale.US).intern();
			}
			// The read lock lets concurrent lookups proceed together, and finally releases it even
			// if the cache throws.
			cacheLock.readLock().lock();
			try {
				color = (Color)cache.get(hexCode);
			}
			finally {
				cacheLock.readLock().unlock();
			}
			// The Color is built outside any lock, so two threads that miss together can each
			// build one; the write-locked block below decides which instance is kept.
			if (color == null) {
				final Color newColor = new Color(hexCode);
				cacheLock.writeLock().lock();
				try {
					// if another thread cached this color first, keep its instance
					color = (Color)cache.put(hexCode, newColor);
					if (color != null) {
						cache.put(hexCode, color);
					}
					else {
						color = newColor;
					}
				}
				finally {
					cacheLock.writeLock().unlock();
				}
			}
		}
		return color;
	}

	/**
	 * Digits come from Character.forDigit and are lowercase. Alpha digits are written only when
	 * alpha is not 255, so an opaque color yields "#rrggbb", which fromHex turns back into the
	 * same color. Channels are expected in 0..255, e.g. red 171 gives "ab".
	 */
	public static String toHex(int red, int green, int blue, int alpha) {
		final boolean hasAlpha = alpha != 255;
		char[] chars = new char[hasAlpha ? 9 : 7];
		chars[0] = '#';
		chars[1] = Character.forDigit((red >> 4) & 0xf, 16);
		chars[2] = Character.forDigit(red & 0xf, 16);
		chars[3] = Character.forDigit((green >> 4) & 0xf, 16);
		chars[4] = Character.forDigit(green & 0xf, 16);
		chars[5] = Character.forDigit((blue >> 4) & 0xf, 16);
		chars[6] = Character.forDigit(blue & 0xf, 16);
		if (hasAlpha) {
			chars[7] = Character.forDigit((alpha >> 4) & 0xf, 16);
			chars[8] = Character.forDigit(alpha & 0xf, 16);
		}
		return new String(chars);
	}

	/**
	 * Works like floatToByte but clamps to 0..1 first, so blendScaled results above 1.0 or below 0
	 * saturate at 255 or 0.
	 */
	private static final int clampToByte(float value) {
		final float clamped = MathUtils.clampFloat(value, 0F, 1F);
		return (int)(clamped * 255F + 0.5F);
	}

	/**
	 * Inputs are not masked, so a value above 255 or a negative one overlaps other bytes; callers
	 * pass 0..255.
	 */
	public static final int pack(int red, int green, int blue, int alpha) {
		return (alpha << 24 | blue << 16 | green << 8 | red);
	}

	/**
	 * Returns null for null or empty input. A '#' string follows the fromHex rules. Other strings
	 * are matched as names, exactly and case-sensitively, and an unknown name throws
	 * IllegalArgumentException.
	 */
	public static Color parseColor(String colorString) {
		Color color = null;
		if ((colorString != null) && (colorString.length() != 0)) {
			if (colorString.charAt(0) == '#') {
				color = Color.fromHex(colorString);
			}
			else {
				cacheLock.readLock().lock();
				try {
					// The key is the raw name. Hex keys always start with '#' and this branch only
					// sees strings that don't, so the two kinds of key cannot collide.
					color = (Color)cache.get(colorString);
				}
				finally {
					cacheLock.readLock().unlock();
				}
				if (color == null) {
					// namedColor goes through fromHex, so a first lookup also fills the cache
					// under the hex key before the name entry is added below.
					final Color newColor = namedColor(colorString);
					if (newColor == null) {
						// Thrown before the write lock is taken, so an unknown name is never
						// cached.
						throw new IllegalArgumentException("invalid color " + colorString);
					}
					cacheLock.writeLock().lock();
					try {
						color = (Color)cache.put(colorString, newColor);
						if (color != null) {
							cache.put(colorString, color);
						}
						else {
							color = newColor;
						}
					}
					finally {
						cacheLock.writeLock().unlock();
					}
				}
			}
		}
		return color;
	}

	/**
	 * Dispatches on the first character to limit comparisons, then compares whole strings. Each
	 * entry is six hex digits and therefore opaque. Any name not listed, including any first
	 * letter without a case, returns null. Several names share one value, e.g. "Aqua" and "Cyan",
	 * or the "Gray" and "Grey" spellings.
	 */
	private static Color namedColor(String colorString) {
		switch (colorString.charAt(0)) {
			case 'A':
				if (colorString.equals("AliceBlue")) {
					return Color.fromHex("#F0F8FF");
				}
				if (colorString.equals("AntiqueWhite")) {
					return Color.fromHex("#FAEBD7");
				}
				if (colorString.equals("Aqua")) {
					return Color.fromHex("#00FFFF");
				}
				if (colorString.equals("Aquamarine")) {
					return Color.fromHex("#7FFFD4");
				}
				if (colorString.equals("Azure")) {
					return Color.fromHex("#F0FFFF");
				}
				break;
			case 'B':
				if (colorString.equals("Beige")) {
					return Color.fromHex("#F5F5DC");
				}
				if (colorString.equals("Bisque")) {
					return Color.fromHex("#FFE4C4");
				}
				if (colorString.equals("Black")) {
					return Color.fromHex("#000000");
				}
				if (colorString.equals("BlanchedAlmond")) {
					return Color.fromHex("#FFEBCD");
				}
				if (colorString.equals("Blue")) {
					return Color.fromHex("#0000FF");
				}
				if (colorString.equals("BlueViolet")) {
					return Color.fromHex("#8A2BE2");
				}
				if (colorString.equals("Brown")) {
					return Color.fromHex("#A52A2A");
				}
				if (colorString.equals("BurlyWood")) {
					return Color.fromHex("#DEB887");
				}
				break;
			case 'C':
				if (colorString.equals("CadetBlue")) {
					return Color.fromHex("#5F9EA0");
				}
				if (colorString.equals("Chartreuse")) {
					return Color.fromHex("#7FFF00");
				}
				if (colorString.equals("Chocolate")) {
					return Color.fromHex("#D2691E");
				}
				if (colorString.equals("Coral")) {
					return Color.fromHex("#FF7F50");
				}
				if (colorString.equals("CornflowerBlue")) {
					return Color.fromHex("#6495ED");
				}
				if (colorString.equals("Cornsilk")) {
					return Color.fromHex("#FFF8DC");
				}
				if (colorString.equals("Crimson")) {
					return Color.fromHex("#DC143C");
				}
				if (colorString.equals("Cyan")) {
					return Color.fromHex("#00FFFF");
				}
				break;
			case 'D':
				if (colorString.equals("DarkBlue")) {
					return Color.fromHex("#00008B");
				}
				if (colorString.equals("DarkCyan")) {
					return Color.fromHex("#008B8B");
				}
				if (colorString.equals("DarkGoldenRod")) {
					return Color.fromHex("#B8860B");
				}
				if (colorString.equals("DarkGray")) {
					return Color.fromHex("#A9A9A9");
				}
				if (colorString.equals("DarkGrey")) {
					return Color.fromHex("#A9A9A9");
				}
				if (colorString.equals("DarkGreen")) {
					return Color.fromHex("#006400");
				}
				if (colorString.equals("DarkKhaki")) {
					return Color.fromHex("#BDB76B");
				}
				if (colorString.equals("DarkMagenta")) {
					return Color.fromHex("#8B008B");
				}
				if (colorString.equals("DarkOliveGreen")) {
					return Color.fromHex("#556B2F");
				}
				if (colorString.equals("Darkorange")) {
					return Color.fromHex("#FF8C00");
				}
				if (colorString.equals("DarkOrchid")) {
					return Color.fromHex("#9932CC");
				}
				if (colorString.equals("DarkRed")) {
					return Color.fromHex("#8B0000");
				}
				if (colorString.equals("DarkSalmon")) {
					return Color.fromHex("#E9967A");
				}
				if (colorString.equals("DarkSeaGreen")) {
					return Color.fromHex("#8FBC8F");
				}
				if (colorString.equals("DarkSlateBlue")) {
					return Color.fromHex("#483D8B");
				}
				if (colorString.equals("DarkSlateGray")) {
					return Color.fromHex("#2F4F4F");
				}
				if (colorString.equals("DarkSlateGrey")) {
					return Color.fromHex("#2F4F4F");
				}
				if (colorString.equals("DarkTurquoise")) {
					return Color.fromHex("#00CED1");
				}
				if (colorString.equals("DarkViolet")) {
					return Color.fromHex("#9400D3");
				}
				if (colorString.equals("DeepPink")) {
					return Color.fromHex("#FF1493");
				}
				if (colorString.equals("DeepSkyBlue")) {
					return Color.fromHex("#00BFFF");
				}
				if (colorString.equals("DimGray")) {
					return Color.fromHex("#696969");
				}
				if (colorString.equals("DimGrey")) {
					return Color.fromHex("#696969");
				}
				if (colorString.equals("DodgerBlue")) {
					return Color.fromHex("#1E90FF");
				}
				break;
			case 'F':
				if (colorString.equals("FireBrick")) {
					return Color.fromHex("#B22222");
				}
				if (colorString.equals("FloralWhite")) {
					return Color.fromHex("#FFFAF0");
				}
				if (colorString.equals("ForestGreen")) {
					return Color.fromHex("#228B22");
				}
				if (colorString.equals("Fuchsia")) {
					return Color.fromHex("#FF00FF");
				}
				break;
			case 'G':
				if (colorString.equals("Gainsboro")) {
					return Color.fromHex("#DCDCDC");
				}
				if (colorString.equals("GhostWhite")) {
					return Color.fromHex("#F8F8FF");
				}
				if (colorString.equals("Gold")) {
					return Color.fromHex("#FFD700");
				}
				if (colorString.equals("GoldenRod")) {
					return Color.fromHex("#DAA520");
				}
				if (colorString.equals("Gray")) {
					return Color.fromHex("#808080");
				}
				if (colorString.equals("Grey")) {
					return Color.fromHex("#808080");
				}
				if (colorString.equals("Green")) {
					return Color.fromHex("#008000");
				}
				if (colorString.equals("GreenYellow")) {
					return Color.fromHex("#ADFF2F");
				}
				break;
			case 'H':
				if (colorString.equals("HoneyDew")) {
					return Color.fromHex("#F0FFF0");
				}
				if (colorString.equals("HotPink")) {
					return Color.fromHex("#FF69B4");
				}
				break;
			case 'I':
				if (colorString.equals("IndianRed")) {
					return Color.fromHex("#CD5C5C");
				}
				if (colorString.equals("Indigo")) {
					return Color.fromHex("#4B0082");
				}
				if (colorString.equals("Ivory")) {
					return Color.fromHex("#FFFFF0");
				}
				break;
			case 'K':
				if (colorString.equals("Khaki")) {
					return Color.fromHex("#F0E68C");
				}
				break;
			case 'L':
				if (colorString.equals("Lavender")) {
					return Color.fromHex("#E6E6FA");
				}
				if (colorString.equals("LavenderBlush")) {
					return Color.fromHex("#FFF0F5");
				}
				if (colorString.equals("LawnGreen")) {
					return Color.fromHex("#7CFC00");
				}
				if (colorString.equals("LemonChiffon")) {
					return Color.fromHex("#FFFACD");
				}
				if (colorString.equals("LightBlue")) {
					return Color.fromHex("#ADD8E6");
				}
				if (colorString.equals("LightCoral")) {
					return Color.fromHex("#F08080");
				}
				if (colorString.equals("LightCyan")) {
					return Color.fromHex("#E0FFFF");
				}
				if (colorString.equals("LightGoldenRodYellow")) {
					return Color.fromHex("#FAFAD2");
				}
				if (colorString.equals("LightGray")) {
					return Color.fromHex("#D3D3D3");
				}
				if (colorString.equals("LightGrey")) {
					return Color.fromHex("#D3D3D3");
				}
				if (colorString.equals("LightGreen")) {
					return Color.fromHex("#90EE90");
				}
				if (colorString.equals("LightPink")) {
					return Color.fromHex("#FFB6C1");
				}
				if (colorString.equals("LightSalmon")) {
					return Color.fromHex("#FFA07A");
				}
				if (colorString.equals("LightSeaGreen")) {
					return Color.fromHex("#20B2AA");
				}
				if (colorString.equals("LightSkyBlue")) {
					return Color.fromHex("#87CEFA");
				}
				if (colorString.equals("LightSlateGray")) {
					return Color.fromHex("#778899");
				}
				if (colorString.equals("LightSlateGrey")) {
					return Color.fromHex("#778899");
				}
				if (colorString.equals("LightSteelBlue")) {
					return Color.fromHex("#B0C4DE");
				}
				if (colorString.equals("LightYellow")) {
					return Color.fromHex("#FFFFE0");
				}
				if (colorString.equals("Lime")) {
					return Color.fromHex("#00FF00");
				}
				if (colorString.equals("LimeGreen")) {
					return Color.fromHex("#32CD32");
				}
				if (colorString.equals("Linen")) {
					return Color.fromHex("#FAF0E6");
				}
				break;
			case 'M':
				if (colorString.equals("Magenta")) {
					return Color.fromHex("#FF00FF");
				}
				if (colorString.equals("Maroon")) {
					return Color.fromHex("#800000");
				}
				if (colorString.equals("MediumAquaMarine")) {
					return Color.fromHex("#66CDAA");
				}
				if (colorString.equals("MediumBlue")) {
					return Color.fromHex("#0000CD");
				}
				if (colorString.equals("MediumOrchid")) {
					return Color.fromHex("#BA55D3");
				}
				if (colorString.equals("MediumPurple")) {
					return Color.fromHex("#9370DB");
				}
				if (colorString.equals("MediumSeaGreen")) {
					return Color.fromHex("#3CB371");
				}
				if (colorString.equals("MediumSlateBlue")) {
					return Color.fromHex("#7B68EE");
				}
				if (colorString.equals("MediumSpringGreen")) {
					return Color.fromHex("#00FA9A");
				}
				if (colorString.equals("MediumTurquoise")) {
					return Color.fromHex("#48D1CC");
				}
				if (colorString.equals("MediumVioletRed")) {
					return Color.fromHex("#C71585");
				}
				if (colorString.equals("MidnightBlue")) {
					return Color.fromHex("#191970");
				}
				if (colorString.equals("MintCream")) {
					return Color.fromHex("#F5FFFA");
				}
				if (colorString.equals("MistyRose")) {
					return Color.fromHex("#FFE4E1");
				}
				if (colorString.equals("Moccasin")) {
					return Color.fromHex("#FFE4B5");
				}
				break;
			case 'N':
				if (colorString.equals("NavajoWhite")) {
					return Color.fromHex("#FFDEAD");
				}
				if (colorString.equals("Navy")) {
					return Color.fromHex("#000080");
				}
				break;
			case 'O':
				if (colorString.equals("OldLace")) {
					return Color.fromHex("#FDF5E6");
				}
				if (colorString.equals("Olive")) {
					return Color.fromHex("#808000");
				}
				if (colorString.equals("OliveDrab")) {
					return Color.fromHex("#6B8E23");
				}
				if (colorString.equals("Orange")) {
					return Color.fromHex("#FFA500");
				}
				if (colorString.equals("OrangeRed")) {
					return Color.fromHex("#FF4500");
				}
				if (colorString.equals("Orchid")) {
					return Color.fromHex("#DA70D6");
				}
				break;
			case 'P':
				if (colorString.equals("PaleGoldenRod")) {
					return Color.fromHex("#EEE8AA");
				}
				if (colorString.equals("PaleGreen")) {
					return Color.fromHex("#98FB98");
				}
				if (colorString.equals("PaleTurquoise")) {
					return Color.fromHex("#AFEEEE");
				}
				if (colorString.equals("PaleVioletRed")) {
					return Color.fromHex("#DB7093");
				}
				if (colorString.equals("PapayaWhip")) {
					return Color.fromHex("#FFEFD5");
				}
				if (colorString.equals("PeachPuff")) {
					return Color.fromHex("#FFDAB9");
				}
				if (colorString.equals("Peru")) {
					return Color.fromHex("#CD853F");
				}
				if (colorString.equals("Pink")) {
					return Color.fromHex("#FFC0CB");
				}
				if (colorString.equals("Plum")) {
					return Color.fromHex("#DDA0DD");
				}
				if (colorString.equals("PowderBlue")) {
					return Color.fromHex("#B0E0E6");
				}
				if (colorString.equals("Purple")) {
					return Color.fromHex("#800080");
				}
				break;
			case 'R':
				if (colorString.equals("Red")) {
					return Color.fromHex("#FF0000");
				}
				if (colorString.equals("RosyBrown")) {
					return Color.fromHex("#BC8F8F");
				}
				if (colorString.equals("RoyalBlue")) {
					return Color.fromHex("#4169E1");
				}
				break;
			case 'S':
				if (colorString.equals("SaddleBrown")) {
					return Color.fromHex("#8B4513");
				}
				if (colorString.equals("Salmon")) {
					return Color.fromHex("#FA8072");
				}
				if (colorString.equals("SandyBrown")) {
					return Color.fromHex("#F4A460");
				}
				if (colorString.equals("SeaGreen")) {
					return Color.fromHex("#2E8B57");
				}
				if (colorString.equals("SeaShell")) {
					return Color.fromHex("#FFF5EE");
				}
				if (colorString.equals("Sienna")) {
					return Color.fromHex("#A0522D");
				}
				if (colorString.equals("Silver")) {
					return Color.fromHex("#C0C0C0");
				}
				if (colorString.equals("SkyBlue")) {
					return Color.fromHex("#87CEEB");
				}
				if (colorString.equals("SlateBlue")) {
					return Color.fromHex("#6A5ACD");
				}
				if (colorString.equals("SlateGray")) {
					return Color.fromHex("#708090");
				}
				if (colorString.equals("SlateGrey")) {
					return Color.fromHex("#708090");
				}
				if (colorString.equals("Snow")) {
					return Color.fromHex("#FFFAFA");
				}
				if (colorString.equals("SpringGreen")) {
					return Color.fromHex("#00FF7F");
				}
				if (colorString.equals("SteelBlue")) {
					return Color.fromHex("#4682B4");
				}
				break;
			case 'T':
				if (colorString.equals("Tan")) {
					return Color.fromHex("#D2B48C");
				}
				if (colorString.equals("Teal")) {
					return Color.fromHex("#008080");
				}
				if (colorString.equals("Thistle")) {
					return Color.fromHex("#D8BFD8");
				}
				if (colorString.equals("Tomato")) {
					return Color.fromHex("#FF6347");
				}
				if (colorString.equals("Turquoise")) {
					return Color.fromHex("#40E0D0");
				}
				break;
			case 'V':
				if (colorString.equals("Violet")) {
					return Color.fromHex("#EE82EE");
				}
				break;
			case 'W':
				if (colorString.equals("Wheat")) {
					return Color.fromHex("#F5DEB3");
				}
				if (colorString.equals("White")) {
					return Color.fromHex("#FFFFFF");
				}
				if (colorString.equals("WhiteSmoke")) {
					return Color.fromHex("#F5F5F5");
				}
				break;
			case 'Y':
				if (colorString.equals("Yellow")) {
					return Color.fromHex("#FFFF00");
				}
				if (colorString.equals("YellowGreen")) {
					return Color.fromHex("#9ACD32");
				}
				break;
			default:
				break;
		}
		return null;
	}

	@Override
	public boolean equals(Object object) {
		// Comparing packed values covers all four channels at once.
		return (this == object) || (object instanceof Color) && (((Color)object).packed == packed);
	}

	@Override
	public int hashCode() {
		// Equal colors share packed, so they also hash alike, as equals requires.
		return packed;
	}

	@Override
	public String toString() {
		// Opaque colors print as "#rrggbb" and others as "#rrggbbaa", in lowercase.
		return Color.toHex(red, green, blue, alpha);
	}
	
	/**
	 * Static fields initialize in textual order, so this runs after cache and cacheLock exist;
	 * declared above them, parseColor would run while both are still null.
	 */
	public static final Color BLACK = Color.parseColor("Black");
	
}
