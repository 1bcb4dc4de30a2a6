/*
 * Warps one image around face landmarks on the GPU: for each face, the fragment shader samples the
 * eye areas from points nearer each eye centre and moves the cheek and chin-corner contours
 * slightly toward the nose and toward a point on the nose–chin line. scaleLandmarks converts raw
 * detector points into the 16-float-per-face layout, createFragmentShader writes those numbers
 * into the shader source as literals, and the constructor compiles that source, so an instance
 * serves only the faces it was built with. The strength values and image size live in fields and
 * are pushed to shader uniforms in onInit.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public final class BeautyFilter extends GPUImageFilter {
    /**
     * Uniform handles here and below are filled in onInit, once the program exists; before that
     * they hold 0.
     */
    private int thresholdLocation;

    private int widthLocation;
    /**
     * Width and height go to the shader, which divides each by 100 and multiplies texture
     * coordinates by the results, so distances and radii are measured in a space with the image's
     * aspect ratio. For 720×1280 the factors are 7.2 and 12.8, so a fixed radius stays a circle on
     * the non-square image.
     */
    private float width;

    private int heightLocation;
    private float height;

    private int thresholdFaceLocation;
    private int thresholdChinLocation;

    /**
     * Exponent of the eye warp, weight = (d/r)^threshold: at half the eye radius 0.5^0.05 ≈ 0.966,
     * so the sample moves 3.4% closer to the eye centre; 0 leaves the eye unchanged and larger
     * values pull harder.
     */
    private float threshold = 0.05f;

    /**
     * Fraction of each contour's distance kept from its anchor: the face sides target nose + (side
     * − nose) × thresholdFace and the chin corners chinCenter + (corner − chinCenter) ×
     * thresholdChin, so 0.99 puts the target 1% of the way toward the anchor.
     */
    private float thresholdFace;
    private float thresholdChin;

    // Emits one warp block per face; each face takes 16 floats (eight normalized x,y points).
    private static String createFragmentShader(float[] value) {
        // Integer division, so trailing floats that do not fill a 16-float group are ignored; an
        // empty array emits no face block and the shader samples the unwarped coordinate.
        int length = value.length / 16;

        // Preamble: faceStretch returns the vector from origin toward target, capped at radius,
        // scaled by (1 − distance/radius)^curve, so it is full at the origin and zero at or beyond
        // radius; main then scales the fragment coordinate into the width/100 × height/100 space
        // that each landmark is also scaled into.
        String fragmentShader = "" +
                "                precision highp float;\n" +
                "                uniform  float threshold;\n" +
                "                uniform  float thresholdface;\n" +
                "                uniform  float thresholdchin;\n" +
                "                uniform  float width;\n" +
                "                uniform  float height;\n" +
                "                varying highp vec2 textureCoordinate;\n" +
                "                uniform sampler2D inputImageTexture;\n" +
                "               \n" +
                "               \n" +
                "                vec2 faceStretch(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius, float curve)\n" +
                "                {\n" +
                "                    vec2 direction = targetPosition - originPosition;\n" +
                "                    float lengthA = length(direction);\n" +
                "                    float lengthB = min(lengthA, radius);\n" +
                "                    direction *= lengthB / lengthA;\n" +
                "                    float infect = distance(textureCoord, originPosition);\n" +
                "                    infect = infect/radius;\n" +
                "                    infect = clamp(1.0 - infect, 0.0, 1.0);\n" +
                "                    infect = pow(infect, curve);\n" +
                "                    return direction * infect;\n" +
                "                }\n" +
                "                \n" +
                "                void main()\n" +
                "                {\n" +
                "                      vec2 p_faceleft;\n" +
                "                      vec2 p_faceright;\n" +
                "                      vec2 p_chin;\n" +
                "                      vec2 p_nose;\n" +
                "                      vec2 p_eyea;\n" +
                "                      vec2 p_eyeb;\n" +
                "                      vec2 p_chinleft;\n" +
                "                      vec2 p_chinright;\n" +
                "                      vec2  newCoord;\n" +
                "                      float x_a;\n" +
                "                      float y_a;\n" +
                "                   x_a = width/100.0;\n" +
                "           y_a = height/100.0;\n" +
                "                    newCoord = vec2(textureCoordinate.x * x_a, textureCoordinate.y * y_a);\n";

        // Blocks are appended in face order and run on the same newCoord, so a later face warps
        // coordinates already moved by earlier faces.
        for (int i = 0; i < length; i++) {
            // A face is skipped when its nose x or y is 0.03 or less. Otherwise the eyes are
            // warped first, the second eye using coordinates already moved by the first, then the
            // two face sides with radius equal to the eye distance, then the chin corners with
            // radius 1.2 times it. chinCenter lies 70% of the way from nose to chin: nose (3.6,
            // 6.4) and chin (3.6, 9.0) give (3.6, 8.22). Each faceStretch result is subtracted, so
            // content near a contour appears shifted toward its target.
            fragmentShader = fragmentShader + "" +
                    "          p_faceleft=vec2(" + value[(i << 4) + 0] + "," + value[(i << 4) + 1] + ");\n" +
                    "                       p_faceright=vec2(" + value[(i << 4) + 2] + "," + value[(i << 4) + 3] + ");\n" +
                    "                       p_chin=vec2(" + value[(i << 4) + 4] + "," + value[(i << 4) + 5] + ");\n" +
                    "                       p_nose=vec2(" + value[(i << 4) + 6] + "," + value[(i << 4) + 7] + ");\n" +
                    "                       p_eyea=vec2(" + value[(i << 4) + 8] + "," + value[(i << 4) + 9] + ");\n" +
                    "                       p_eyeb=vec2(" + value[(i << 4) + 10] + "," + value[(i << 4) + 11] + ");\n" +
                    "                       p_chinleft=vec2(" + value[(i << 4) + 12] + "," + value[(i << 4) + 13] + ");\n" +
                    "                       p_chinright=vec2(" + value[(i << 4) + 14] + "," + value[(i << 4) + 15] + ");\n" +
                    "\n" +
                    "                    if(p_nose.x>0.03&&p_nose.y>0.03)\n" +
                    "                    {\n" +
                    "                        vec2 eyea = vec2(p_eyea.x * x_a, p_eyea.y * y_a);\n" +
                    "                        vec2 eyeb = vec2(p_eyeb.x * x_a, p_eyeb.y * y_a);\n" +
                    "                        \n" +
                    "                        vec2 faceleft = vec2(p_faceleft.x * x_a, p_faceleft.y * y_a);\n" +
                    "                        vec2 faceright = vec2(p_faceright.x * x_a, p_faceright.y * y_a);\n" +
                    "                        \n" +
                    "                        vec2 chinleft = vec2(p_chinleft.x * x_a, p_chinleft.y * y_a);\n" +
                    "                        vec2 chinright = vec2(p_chinright.x * x_a, p_chinright.y * y_a);\n" +
                    "                        \n" +
                    "                        vec2 nose = vec2(p_nose.x * x_a, p_nose.y * y_a);\n" +
                    "                        vec2 chin = vec2(p_chin.x * x_a, p_chin.y * y_a);\n" +
                    "                        \n" +
                    "                        vec2 chinCenter = nose + (chin - nose) * 0.7;\n" +
                    "                        \n" +
                    "                        float weight = 0.0;\n" +
                    "                        float face_width = distance(eyea, eyeb);\n" +
                    "                        \n" +
                    "                        \n" +
                    "                        // eye1\n" +
                    "                        float eyeRadius = face_width * 0.27;\n" +
                    "                        float dis_eye1 = distance(newCoord, eyea);\n" +
                    "                        if(dis_eye1 <= eyeRadius)\n" +
                    "                        {\n" +
                    "                            weight = pow(dis_eye1 / eyeRadius, threshold);\n" +
                    "                            newCoord = eyea + (newCoord - eyea) * weight ;\n" +
                    "                        }\n" +
                    "                        \n" +
                    "                        // eye2\n" +
                    "                        float dis_eye2 = distance(newCoord, eyeb);\n" +
                    "                        if(dis_eye2 <= eyeRadius)\n" +
                    "                        {\n" +
                    "                            weight = pow(dis_eye2 / eyeRadius,threshold);\n" +
                    "                            newCoord = eyeb + (newCoord - eyeb) * weight;\n" +
                    "                        }\n" +
                    "                        float radius = face_width*1.0;\n" +
                    "                        vec2 leftF = faceleft;\n" +
                    "                        vec2 targetleftF = nose + (leftF - nose) * thresholdface;\n" +
                    "\n" +
                    "                        vec2 leftFplus = vec2(0.0);\n" +
                    "                        leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
                    "                        newCoord = newCoord - leftFplus;\n" +
                    "                        \n" +
                    "                        vec2 rightF = faceright;\n" +
                    "                        vec2 targetrightF = nose + (rightF - nose) * thresholdface;\n" +
                    "//                        vec2 targetrightF = nose + (rightF - nose) * 0.98;\n" +
                    "                        vec2 rightFplus = vec2(0.0);\n" +
                    "                        rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
                    "                        newCoord = newCoord - rightFplus;\n" +
                    "\n" +
                    "                        radius = face_width*1.2;\n" +
                    "                        vec2 leftC = chinleft;\n" +
                    "                        vec2 targetleftC = chinCenter + (leftC - chinCenter) * thresholdchin;\n" +
                    "//                        vec2 targetleftC = chinCenter + (leftC - chinCenter) * 0.96;\n" +
                    "\n" +
                    "                        vec2 leftCplus = vec2(0.0);\n" +
                    "                        leftCplus = faceStretch(newCoord, leftC, targetleftC, radius, 1.0);\n" +
                    "                        newCoord = newCoord - leftCplus;\n" +
                    "                        \n" +
                    "                        vec2 rightC = chinright;\n" +
                    "                        vec2 targetrightC = chinCenter + (rightC - chinCenter) * thresholdchin;\n" +
                    "//                        vec2 targetrightC = chinCenter + (rightC - chinCenter) * 0.96;\n" +
                    "                        vec2 rightCplus = vec2(0.0);\n" +
                    "                        rightCplus = faceStretch(newCoord, rightC, targetrightC, radius, 1.0);\n" +
                    "                        newCoord = newCoord - rightCplus;\n" +
                    "                    }\n";
        }

        // Undoes the width/100, height/100 scaling before the one texture read; with 720×1280,
        // (3.6, 6.4) returns to (0.5, 0.5).
        fragmentShader = fragmentShader + "" +
                "                    newCoord = vec2(newCoord.x / x_a, newCoord.y / y_a);\n" +
                "                    gl_FragColor = texture2D(inputImageTexture, newCoord); \n" +
                "                 }\n";

        return fragmentShader;
    }

    /**
     * landmark must already use the normalized 16-floats-per-face layout that scaleLandmarks
     * returns; it is read only while building the shader, so new faces need a new filter.
     */
    public BeautyFilter(float[] landmark, float width, float height) {
        super(
                "" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                createFragmentShader(landmark));

        // Only stored here, because the GL program does not exist yet; onInit sends them to the
        // shader.
        this.width = width;
        this.height = height;
        // These have no setter in this class, so the warp strengths are fixed once constructed.
        thresholdChin = 0.985f;
        thresholdFace = 0.99f;
    }

    @Override
    public final void onInit() {
        // The base onInit compiles and links the program, so getProgram() is usable only after
        // this call.
        super.onInit();

        thresholdLocation = GLES20.glGetUniformLocation(getProgram(), "threshold");
        // setFloat queues the glUniform call to run before the next draw, so these values apply
        // from the first frame.
        setFloat(thresholdLocation, threshold);

        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
        thresholdFaceLocation = GLES20.glGetUniformLocation(getProgram(), "thresholdface");
        thresholdChinLocation = GLES20.glGetUniformLocation(getProgram(), "thresholdchin");

        setFloat(thresholdFaceLocation, thresholdFace);
        setFloat(thresholdChinLocation, thresholdChin);
        setFloat(widthLocation, width);
        setFloat(heightLocation, height);
    }

    // Takes eight points from each face's 136 landmark floats and divides them by the image size.
    public static float[] scaleLandmarks(float[] landmark, int imageWidth, int imageHeight, int numberOfFaces) {
        // Scratch pairs reused for every face; only landmarkNew is returned.
        float[] pf_faceleft = new float[2];
        float[] pf_faceright = new float[2];
        float[] pf_chin = new float[2];
        float[] pf_nose = new float[2];
        float[] pf_eyea = new float[2];
        float[] pf_eyeb = new float[2];
        float[] pf_chinleft = new float[2];
        float[] pf_chinright = new float[2];

        float[] landmarkNew = new float[numberOfFaces << 4];

        for (int i = 0; i < numberOfFaces; i++) {

            // Float divided by int is float division: x = 360 in a 720-wide image becomes 0.5.
            pf_faceleft[0] = landmark[i * 136 + 8] / imageWidth;
            pf_faceleft[1] = landmark[i * 136 + 9] / imageHeight;

            landmarkNew[(i << 4) + 0] = pf_faceleft[0];
            landmarkNew[(i << 4) + 1] = pf_faceleft[1];

            pf_faceright[0] = landmark[i * 136 + 24] / imageWidth;
            pf_faceright[1] = landmark[i * 136 + 25] / imageHeight;

            landmarkNew[(i << 4) + 2] = pf_faceright[0];
            landmarkNew[(i << 4) + 3] = pf_faceright[1];

            pf_chin[0] = landmark[i * 136 + 16] / imageWidth;
            pf_chin[1] = landmark[i * 136 + 17] / imageHeight;

            landmarkNew[(i << 4) + 4] = pf_chin[0];
            landmarkNew[(i << 4) + 5] = pf_chin[1];

            pf_nose[0] = landmark[i * 136 + 60] / imageWidth;
            pf_nose[1] = landmark[i * 136 + 61] / imageHeight;

            landmarkNew[(i << 4) + 6] = pf_nose[0];
            landmarkNew[(i << 4) + 7] = pf_nose[1];

            // Each eye centre is the midpoint of two points, 36 and 39 for eyea and 42 and 45 for
            // eyeb; x values 300 and 340 in a 720-wide image give 320 / 720 ≈ 0.444.
            pf_eyea[0] = (landmark[i * 136 + 72] + landmark[i * 136 + 78]) / 2 / imageWidth;
            pf_eyea[1] = (landmark[i * 136 + 73] + landmark[i * 136 + 79]) / 2 / imageHeight;

            landmarkNew[(i << 4) + 8] = pf_eyea[0];
            landmarkNew[(i << 4) + 9] = pf_eyea[1];

            pf_eyeb[0] = (landmark[i * 136 + 84] + landmark[i * 136 + 90]) / 2 / imageWidth;
            pf_eyeb[1] = (landmark[i * 136 + 85] + landmark[i * 136 + 91]) / 2 / imageHeight;

            landmarkNew[(i << 4) + 10] = pf_eyeb[0];
            landmarkNew[(i << 4) + 11] = pf_eyeb[1];

            // Points 6 and 10 feed the chin-corner warp and go to slots 12–15, after the eyes,
            // though they come from lower source indexes.
            pf_chinleft[0] = landmark[i * 136 + 12] / imageWidth;
            pf_chinleft[1] = landmark[i * 136 + 13] / imageHeight;

            landmarkNew[(i << 4) + 12] = pf_chinleft[0];
            landmarkNew[(i << 4) + 13] = pf_chinleft[1];

            pf_chinright[0] = landmark[i * 136 + 20] / imageWidth;
            pf_chinright[1] = landmark[i * 136 + 21] / imageHeight;

            landmarkNew[(i << 4) + 14] = pf_chinright[0];
            landmarkNew[(i << 4) + 15] = pf_chinright[1];
        }

        return landmarkNew;
    }
}
