/*
 * Holds one gradient's settings: a drawable type, packed color ints, a direction code, a seek
 * position and a texture flag. resizeColors keeps the color array at a requested length and pads
 * it with random colors, and withColors and getColors build on it. The copy constructor and
 * clone() each give the copy its own color array. appendDescription, getFullDescription and
 * toString render the settings as text.
 */
package com.lansaza.shaderapp.model;

import android.graphics.drawable.GradientDrawable;

import com.google.gson.annotations.Expose;
import com.lansaza.shaderapp.utils.ColorUtils;

import java.util.Arrays;

public class GradientShader implements Cloneable{
    /**
     * Marked for Gson, which includes these fields when it is set to serialize only exposed ones.
     */
    @Expose
    private int mGradientType, mGradientDirection;
    @Expose
    private int[] mColors;
    @Expose
    private int mGradientSeekPosition = 1;

    @Expose
    private boolean mIsTexture;

    public GradientShader() {
    }

    /**
     * Keeps the caller's array without copying it, so later writes by the caller change these
     * colors.
     */
    public GradientShader(int mGradientType, int[] mColors, int mGradientDirection, int mGradientSeekPosition, boolean mIsTexture) {
        this.mGradientType = mGradientType;
        this.mColors = mColors;
        this.mGradientDirection = mGradientDirection;
        this.mGradientSeekPosition = mGradientSeekPosition;
        this.mIsTexture = mIsTexture;
    }

    /**
     * Clones the color array so the two shaders' colors stay separate. other.mColors must not be
     * null, or clone() throws NullPointerException.
     */
    public GradientShader(GradientShader other){
        this.mGradientType=other.mGradientType;
        this.mColors=other.mColors.clone();
        this.mGradientDirection=other.mGradientDirection;
        this.mGradientSeekPosition=other.mGradientSeekPosition;
        this.mIsTexture = other.isTexture();
    }

    /**
     * Resizing after setting guarantees exactly size colors. The caller's array stays in use only
     * when its length already equals size. Returns this so calls can be chained.
     */
    public GradientShader withColors(int[] colors,int size){
        setColors(colors);
        resizeColors(size);
        return this;
    }

    public StringBuilder appendDescription(StringBuilder sb){
        // Only the three GradientDrawable types get a prefix. Example: RADIAL_GRADIENT with the
        // texture flag on gives "Radial Pattern".
        if(mGradientType == GradientDrawable.LINEAR_GRADIENT){
            sb.append("Linear ");
        }else if(mGradientType == GradientDrawable.RADIAL_GRADIENT){
            sb.append("Radial ");
        }else if(mGradientType == GradientDrawable.SWEEP_GRADIENT){
            sb.append("Sweep ");
        }

        sb.append(isTexture()?"Pattern":"Gradient");
        return sb;
    }

    /**
     * Leaves the array alone when its length already equals size, and shrinking keeps the leading
     * colors. A negative size throws NegativeArraySizeException.
     */
    public void resizeColors(int size){
        if(mColors == null || mColors.length != size){
            // A null array becomes a zero-filled placeholder of length size. The checks below then
            // fall to the last branch, so every slot gets a random color.
            if(mColors == null) mColors = new int[size];
            int[] mColorsTemp = new int[size];
            if(size < mColors.length){
               System.arraycopy(mColors,0,mColorsTemp,0,size);
            }else{
                // Growing keeps the existing colors and randomizes only the new slots. Example:
                // length 2 resized to 4 keeps indices 0 and 1 and fills indices 2 and 3.
                if(size > mColors.length){
                    for(int i = 0; i < size; i++){
                        if(i > mColors.length-1) mColorsTemp[i] = ColorUtils.randomColorInRange(0.1f,0.7f);
                        else mColorsTemp[i] = mColors[i];
                    }
                }else{
                    for(int i = 0; i < size; i++){
                        mColorsTemp[i] = ColorUtils.randomColorInRange(0.1f,0.7f);
                    }
                }
            }

            mColors = mColorsTemp;
        }

    }

    public void setTexture(boolean texture) {
        this.mIsTexture = texture;
    }

    public void setColors(int[] colors) {
        this.mColors = colors;
    }

    public void setGradientDirection(int gradientDirection) {
        this.mGradientDirection = gradientDirection;
    }

    /**
     * Fills a null array with two random colors, so callers never receive null. The shader itself
     * is changed as a result.
     */
    public int[] getColors() {
        if(mColors == null){ //Fallback
            this.mColors = new int[]{ColorUtils.randomColorInRange(0.1f,0.7f),ColorUtils.randomColorInRange(0.1f,0.7f)};
            resizeColors(2);
            return this.mColors;
        }
        return mColors;
    }

    public int getGradientDirection() {
        return mGradientDirection;
    }

    public void setGradientSeekPosition(int gradientSeekPosition) {
        this.mGradientSeekPosition = gradientSeekPosition;
    }

    /**
     * super.clone() copies fields shallowly, so the array is cloned again to give the copy
     * independent colors.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        GradientShader gradientShader = (GradientShader) super.clone();

        gradientShader.mGradientType=this.mGradientType;
        gradientShader.mColors=this.mColors.clone();
        gradientShader.mGradientDirection=this.mGradientDirection;
        gradientShader.mGradientSeekPosition=this.mGradientSeekPosition;
        gradientShader.mIsTexture = this.mIsTexture;
        return gradientShader;
    }

    public int getGradientSeekPosition() {
        return mGradientSeekPosition;
    }

    public void setGradientType(int gradientType) {
        mGradientType = gradientType;
    }

    public int getGradientType() {
        return mGradientType;
    }

    public String getDescription(){
        StringBuilder sb = new StringBuilder();
        appendDescription(sb);
        return sb.toString();
    }

    public boolean isTexture() {
        return mIsTexture;
    }

    /**
     * Example: a linear shader with direction 2, two colors and seek position 1 gives "Linear
     * Gradient[180°, [c1, c2], size 1]", each c being ColorUtils.toHashHex of a color. Direction
     * codes outside 0..8 add no label.
     */
    public String getFullDescription(){
        StringBuilder sb = new StringBuilder();
        appendDescription(sb);
        sb.append("[");
        switch (getGradientDirection()) {
            case 0:
                sb.append("90°");
                break;
            case 1:
                sb.append("135°");
                break;
            case 2:
                sb.append("180°");
                break;
            case 3:
                sb.append("225°");
                break;
            case 4:
                sb.append("270°");
                break;
            case 5:
                sb.append("315°");
                break;
            case 6:
                sb.append("0°");
                break;
            case 7:
                sb.append("45°");
                break;
            case 8:
                sb.append("Center");
                break;
        }

        sb.append(", ");

        int[] colors =mColors;
        // A null or empty array returns only "null" or "[]", dropping the text built so far.
        if (colors == null)
            return "null";

        int iMax = colors.length - 1;
        if (iMax == -1)
            return "[]";

        sb.append('[');
        for (int i = 0; ; i++) {
            sb.append(ColorUtils.toHashHex(colors[i]));
            if (i == iMax){
                sb.append(']');
                break;
            }

            sb.append(", ");
        }
        sb.append(", ").append("size ").append(getGradientSeekPosition());
        return sb.append("]").toString();
    }

    @Override
    public String toString() {
        return ", new GradientShader(" +
                (mGradientType==GradientDrawable.LINEAR_GRADIENT?"LINEAR_GRADIENT"
                    :mGradientType==GradientDrawable.RADIAL_GRADIENT?"RADIAL_GRADIENT"
                        :"SWEEP_GRADIENT") +
                ", new int[]{" + Arrays.toString(mColors).replace("[","").replace("]","") + "}, " +
                mGradientDirection + ", " +
                mGradientSeekPosition + ", " +
                mIsTexture+")";
    }
}
