// Replaces im.quar.autolayout.ScaleAdapter (the AutoLayout library; not served by any registry):
// lets the app adjust each scaled size for the screen (its width and height in pixels).
package im.quar.autolayout;

public interface ScaleAdapter {
    float adapt(float scaled, int screenWidth, int screenHeight);
}
