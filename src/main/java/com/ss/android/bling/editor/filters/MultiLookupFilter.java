/*
 * Colour-grading filters on BitmapLookupFilter, which binds the given bitmaps from
 * inputImageTexture2 onward and supplies strength (0.85 unless changed) to blend graded colour
 * with the original. The two-bitmap constructor applies per-channel curves and then a second
 * lookup that also depends on distance from the image centre; the varargs and single-bitmap
 * constructors apply a 33-step 3D colour table packed into a 2D texture.
 */
package com.ss.android.bling.editor.filters;

import android.graphics.Bitmap;

public final class MultiLookupFilter extends BitmapLookupFilter {

    /**
     * Curves come from three rows of lookupBitmap, red at y ≈ 1/6, green at 0.5, blue at 5/6,
     * indexed by the channel value. mapBitmap is then read at x = squared distance from centre in
     * −1..1 space and y = the curved channel; the centre gives 0, an edge midpoint 1, a corner 2.
     * Alpha is forced to 1.
     */
    public MultiLookupFilter(Bitmap lookupBitmap, Bitmap mapBitmap) {
        super("precision lowp float;" +
                "varying highp vec2 textureCoordinate;" +

                "uniform sampler2D inputImageTexture;" +
                "uniform sampler2D inputImageTexture2;" +
                "uniform sampler2D inputImageTexture3;" +

                "uniform float strength;" +

                "void main()" +
                "{" +
                "  vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;" +
                "  vec3 inputTexel = texel;" +

                "  vec2 red = vec2(texel.r, 0.16666);" +
                "  vec2 green = vec2(texel.g, 0.5);" +
                "  vec2 blue = vec2(texel.b, 0.83333);" +

                "  texel.rgb = vec3(" +
                "                  texture2D(inputImageTexture2, red).r," +
                "                 texture2D(inputImageTexture2, green).g," +
                "                texture2D(inputImageTexture2, blue).b);" +

            " vec2 tc = (2.0 * textureCoordinate) - 1.0;" +
            " float d = dot(tc, tc);" +

            " vec2 lookup = vec2(d, texel.r);" +
            " texel.r = texture2D(inputImageTexture3, lookup).r;" +
            " lookup.y = texel.g;" +
            " texel.g = texture2D(inputImageTexture3, lookup).g;" +
            " lookup.y = texel.b;" +
            " texel.b  = texture2D(inputImageTexture3, lookup).b;" +

            " texel = mix(inputTexel, texel, strength);" +

            " gl_FragColor = vec4(texel, 1.0);" +
            "}", lookupBitmap, mapBitmap);
    }

    /**
     * The offsets address 33 columns by 33 stacked bands of 33 rows at texel centres: red picks
     * the column, green the row, blue the band, mixing the two nearest bands. Blue 0.5 gives
     * zOffset 16, band 16 alone; 0.51 gives 16.32, 32% toward band 17. A call with two bitmaps
     * resolves to the two-argument constructor.
     */
    public MultiLookupFilter(Bitmap... lookupBitmap) {
        super("precision highp float;" +
                "varying highp vec2 textureCoordinate;" +
                "varying highp vec2 textureCoordinate2;" +
                "uniform sampler2D inputImageTexture;" +
                "uniform sampler2D inputImageTexture2;" +
                " uniform float strength;" +
                " highp vec4 ig_texture3D(sampler2D tex, highp vec3 texCoord, float size)" +
                " {" +
                "     float sliceSize = 1.0 / size;" +
                "     float slicePixelSize = sliceSize / size;" +
                "     float sliceInnerSize = slicePixelSize * (size - 1.0);" +
                "     float xOffset = 0.5 * sliceSize + texCoord.x * (1.0 - sliceSize);" +
                "     float yOffset = 0.5 * slicePixelSize + texCoord.y * sliceInnerSize;" +
                "     float zOffset = texCoord.z * (size - 1.0);" +
                "     float zSlice0 = floor(zOffset);" +
                "     float zSlice1 = zSlice0 + 1.0;" +
                "     float s0 = yOffset + (zSlice0 * sliceSize);" +
                "     float s1 = yOffset + (zSlice1 * sliceSize);" +
                "     highp vec4 slice0Color = texture2D(tex, vec2(xOffset, s0));" +
                "     highp vec4 slice1Color = texture2D(tex, vec2(xOffset, s1));" +
                "     return mix(slice0Color, slice1Color, zOffset - zSlice0);" +
                " }" +

                "void main()" +
                "{" +
                "    highp vec4 texel = texture2D(inputImageTexture, textureCoordinate);" +
                "    highp vec4 inputTexel = texel;" +
                "    texel.rgb = ig_texture3D(inputImageTexture2, texel.rgb, 33.0).rgb;" +
                "    texel.rgb = mix(inputTexel.rgb, texel.rgb, strength);" +
            "    gl_FragColor = texel;" +
            "}", lookupBitmap);
    }

    /**
     * Wraps the bitmap in an array so the call reaches the 3D-table constructor.
     */
    public MultiLookupFilter(Bitmap lookupBitmap) {
        this(new Bitmap[]{lookupBitmap});
    }
}
