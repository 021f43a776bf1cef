/*
 * Keeps one shared store of gradient shaders: a preset catalog built on first request and a user
 * list that can change. Matching compares color arrays element by element. A candidate with one
 * color matches on colors alone; a candidate with more colors also needs equal type, seek
 * position, direction and texture flag. isPreset scans the presets, containsShader checks the
 * presets and then the user list, and removeUserShader deletes the first matching user entry.
 * These lookups all reach the lists through getInstance(), so they read the singleton's state.
 */
package com.lansaza.shaderapp.model;

import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton: the private constructor means the only registry is the one getInstance() creates, so
 * all callers share the same preset and user lists.
 */
public class GradientShaderRegistry {
    /**
     * Stays null until setUserShaders is called or getUserShaders first runs, which puts an empty
     * ArrayList in its place. A list passed in is kept as it is, so removeUserShader edits the
     * caller's list.
     */
    private List<GradientShader> userShaders;
    /**
     * Filled lazily by getPresetShaders using Arrays.asList, so the list has a fixed size: add or
     * remove throws UnsupportedOperationException, while set can still replace entries.
     */
    private List<GradientShader> presetShaders;

    /**
     * Created on the first getInstance() call and reused afterwards; nothing in this class resets
     * it.
     */
    private static GradientShaderRegistry instance;

    /**
     * Private so that no outside code can create a second registry with separate lists.
     */
    private GradientShaderRegistry(){}

    /**
     * The first call builds the registry, and every later call returns that same object.
     */
    public static GradientShaderRegistry getInstance() {
        if (instance == null) {
            instance = new GradientShaderRegistry();
        }
        return instance;
    }

    /**
     * Builds the preset catalog on the first call and returns the same list afterwards.
     * presetShaders is assigned only here and always gets a non-empty list, so the catalog is
     * built once per registry.
     */
    public List<GradientShader> getPresetShaders() {
        // A null list means this is the first use. Keeping the construction inside this check lets
        // later calls skip it.
        if(presetShaders == null || presetShaders.isEmpty()){
            // Each entry passes, in order, a GradientDrawable type, an array of packed color ints,
            // a direction code, a seek position and the texture flag, matching the five-argument
            // constructor. The arrays are stored without copying. Direction codes stay within
            // 0..8, the range getFullDescription labels, with 8 shown as "Center". A single-color
            // entry matches, in isPreset, any shader with the same one color, whatever its other
            // settings. getColors returns the stored array itself, so changing a returned preset's
            // colors changes the catalog.
            presetShaders =Arrays.asList(
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-12891132},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-12300953},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-11450553},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-7396278},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-14650185},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-14981306},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-10678179},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-4219615},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-12309122},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-15187113},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-10455262},0,3,true),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-3898487},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-5476034},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-13619110},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-14410325},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-10846134},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-8360952},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-9290575},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-13877143,-4906969},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-11255506,-14933970},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-11985378,-4439781},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-9427853,-6588370},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-12866144,-15442576},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-4754887,-3889098},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-6375318,-11572951},0,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-14800708,-5679672},1,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-12179529,-6646735},2,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-12121205,-424156},2,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-5560455,-14462536},2,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-10190821,-15520241},2,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-13919475,-1467853},2,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-14340233,-1932004},2,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-4362473,-12546617},2,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-8492765,-9732435},3,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-15136691,-12866978},3,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-6870628,-4284506},3,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-14263956,-6309206},3,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-12494722,-1785534},3,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-15187113,-4561064},3,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-15641475,-6028965},3,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-12688097,-14064764},4,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-14672733,-5559509},4,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-9232581,-1950395},4,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-11234775,-15049679},4,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-14081722,-12039042},4,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-3554963,-11118301},5,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-3573443,-9886647},6,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-15653051,-8780483},6,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-13288076,-4223396},6,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-15954320,-11796373},6,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-14925167,-11770597},7,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-9619659,-1262792},0,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-12631466,-5350778},0,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-13814130,-6399285},0,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-13166039,-3987274},0,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-14218143,-10940322},1,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-8758470,-13362591},1,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-6772339,-14659277},1,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-8686431,-12774313},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-13198429,-16512144},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-8372964,-15787218},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-9011172,-13753073},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-9406787,-16512144},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-7368817,-14671840},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-16231857,-549755},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-14084036,-15155268},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-15830004,-1973988},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-16496832,-1334259},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-6679262,-11696716},3,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-2198976,-10866829},3,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-6646735,-9755458},3,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-11047824,-14276813},4,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-12113804,-13988826},4,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-6349965,-6577792},4,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-14089148,-14708808},4,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-14781312,-2567500},4,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-6072660,-14054748},5,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-13445444,-9088537},5,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-7062490,-12704683},6,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-12225137,-9083366},6,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-4228755,-12760950},5,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-12963235,-3400893},6,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-3994976,-13562511},7,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-5087032,-12899491},7,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-13867849,-5225621},7,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-16354263,-2900668},8,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-13630169,-2248859},8,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-5161371,-8838074},1,11,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-1214672,-7391484},3,11,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-9455917,-15822926},3,12,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-10790841,-14670304},7,13,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-10808532,-9369819},3,15,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-15057489,-13083189},6,11,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-12370624,-10915800},6,13,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-8492027,-3030945},7,11,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-13291431,-12566404},7,12,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-15517605,-16300687},8,15,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-16428504,-13528760},8,15,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-7915214,-3968989},8,15,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-12569977,-14456125},8,15,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-6842473,-13882324},5,1,true),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-5337261,-8429306},1,6,true),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-14539447,-7581116,-3496129},1,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-11033680,-6266589,-4575111},2,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-2847461,-2529392,-13985282},2,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-4671616,-7971938,-14271871},3,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-13124971,-4618174,-7395132},3,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-5199303,-14115157,-5944182},5,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-5661641,-12810967,-10010192},5,1,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-6806734,-14280027,-14243204},6,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-10941160,-4510689,-355520},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-15919015,-9823836,-3628045},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-12303292,-8684934,-1910562},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-10941171,-9298245,-12733702},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-15919015,-4514208,-331459},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-15919015,-4510689,-331713},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-9434727,-14711713,-3227135},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-11268775,-14793797,-12727302},2,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-3530591,-1081060,-7352084},3,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-7634312,-13549218,-15721424},3,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-6052957,-15464655,-15989473},4,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-5885119,-11311447,-7832003},4,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-11852760,-8236236,-9591151},4,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-14010947,-3974349,-4281027},4,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-4373899,-8421190,-6839972},5,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-5296444,-14132050,-13666524},5,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-10408141,-8893359,-6711760},5,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-14393425,-5747383,-6182335},6,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-14309826,-9818179,-4242642},7,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-4537814,-6400979,-14671313},7,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-14775170,-10585990,-8567651},7,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-8763386,-3697066,-861251},8,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-12633814,-5987164,-13564131},8,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-15858054,-9873721,-3817998},8,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-7251936,-11784385,-5395400},8,1,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-6399040,-8905803,-3429755},8,1,false),
                    new GradientShader(GradientDrawable.SWEEP_GRADIENT,new int[]{-5767168,-3887059,-13854658},0,1,false),
                    new GradientShader(GradientDrawable.SWEEP_GRADIENT,new int[]{-15133330,-5618574,-15067792},4,1,false),
                    new GradientShader(GradientDrawable.SWEEP_GRADIENT,new int[]{-9164760,-2706944,-9164760},4,1,false),
                    new GradientShader(GradientDrawable.SWEEP_GRADIENT,new int[]{-12028888,-2706944,-12028888},4,1,false),
                    new GradientShader(GradientDrawable.SWEEP_GRADIENT,new int[]{-14937055,-6203387,-14542295},4,1,false),
                    new GradientShader(GradientDrawable.SWEEP_GRADIENT,new int[]{-15648686,-12381021,-14260591},4,1,false),
                    new GradientShader(GradientDrawable.SWEEP_GRADIENT,new int[]{-2048436,-10543298,-11759188},4,1,false),
                    new GradientShader(GradientDrawable.SWEEP_GRADIENT,new int[]{-5742967,-12113804,-12179341},4,1,false),
                    new GradientShader(GradientDrawable.SWEEP_GRADIENT,new int[]{-7328936,-6710970,-14803639},4,1,false),
                    new GradientShader(GradientDrawable.SWEEP_GRADIENT,new int[]{-8247402,-6452688,-7974609},6,1,false),
                    new GradientShader(GradientDrawable.SWEEP_GRADIENT,new int[]{-8686703,-6910831,-7383497},0,1,true),
                    new GradientShader(GradientDrawable.SWEEP_GRADIENT,new int[]{-13803159,-7628897,-8816979},0,7,true),
                    new GradientShader(GradientDrawable.SWEEP_GRADIENT,new int[]{-14378867,-8250058,-6115300},2,7,false),
                    new GradientShader(GradientDrawable.SWEEP_GRADIENT,new int[]{-9465574,-13227395,-7462352},8,1,false),
                    new GradientShader(GradientDrawable.SWEEP_GRADIENT,new int[]{-10784343,-9290093},8,7,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-12434878,-10395295,-9079435},3,12,false),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-6531752,-14997930,-5735876},3,14,false),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-5408475,-6402213,-8117715},1,7,true),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-4892279,-4218533,-8046221},5,7,true),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-7988127,-9103019,-10152631},5,10,true),
                    new GradientShader(GradientDrawable.LINEAR_GRADIENT,new int[]{-12750451,-6838624,-14727549},5,12,true),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-4680180,-8683105,-4345718},1,4,true),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-12695470,-4545235,-4764339},2,4,true),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-9411410,-5068261,-11454104},0,5,true),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-6538209,-5144283,-10213538},3,5,true),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-11001989,-14736823,-8968526},4,7,true),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-12695470,-12234660,-11707802},4,8,true),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-13156230,-5162395,-5597289},7,4,true),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-8678520,-12632454,-12881003},7,4,true),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-5476321,-11396008,-8888803},8,9,true),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-14716988,-8935755,-13881198},8,10,true),
                    new GradientShader(GradientDrawable.RADIAL_GRADIENT,new int[]{-5071275,-12640396,-6257619},8,10,true)
            );

        }

        // Returns the stored list itself, not a copy, so callers share the catalog objects.
        return presetShaders;
    }

    /**
     * Replaces the user list as a whole and keeps the list object without copying it. A null
     * argument makes getUserShaders start a fresh empty list on its next call.
     */
    public void setUserShaders(List<GradientShader> userShaders) {
        this.userShaders = userShaders;
    }

    /**
     * Returns true when some preset has an equal color array and, in addition, either the
     * candidate has one color or the type, seek position, direction and texture flag all match.
     * Example: a candidate with colors {-12891132}, direction 5 and seek position 4 matches the
     * first preset, whose direction is 0, because one-color shaders compare by color only. A
     * two-color candidate with a preset's colors but a different direction does not match that
     * preset.
     */
    public boolean isPreset(GradientShader gradientShader){
        // Goes through getInstance() rather than this. The constructor is private and
        // getInstance() creates only one registry, so both refer to the same lists.
        for (GradientShader shader : getInstance().getPresetShaders()){
            // Arrays.equals requires equal lengths and equal elements in the same order, so {a, b}
            // never matches {b, a}. getColors on either shader first replaces a null array with
            // two random colors, so a candidate with null colors is changed by this check.
            if(Arrays.equals(shader.getColors(),gradientShader.getColors())){
                // The lengths are already equal at this point, so a length of 1 means both shaders
                // have a single color and the remaining settings are ignored.
                if(1 == gradientShader.getColors().length || (
                   shader.getGradientType() == gradientShader.getGradientType()
                   && shader.getGradientSeekPosition() == gradientShader.getGradientSeekPosition()
                   && shader.getGradientDirection() == gradientShader.getGradientDirection()
                   && shader.isTexture() == gradientShader.isTexture())) return true;
            }
        }
        // Reached when no preset passes both the color check and the settings check.
        return false;
    }
    /**
     * Creates an empty ArrayList on first use, so callers can add to the returned list directly
     * and later lookups will see those additions.
     */
    public List<GradientShader> getUserShaders(){
        // A null field, whether never set or cleared by setUserShaders(null), is replaced here so
        // no caller sees null.
        if(userShaders == null){
            userShaders = new ArrayList<>();
        }
        return userShaders;
    }

    /**
     * Checks the presets first and then the user list with the same matching rule, and returns at
     * the first hit, so a shader that matches either set counts as present. Example: a user shader
     * that equals a preset is found by isPreset before the user list is scanned.
     */
    public boolean containsShader(GradientShader gradientShader){
        if(isPreset(gradientShader)) return true;
        // getUserShaders creates the list if needed, so with no user shaders this loop runs zero
        // times and the method returns false.
        for (GradientShader shader : getInstance().getUserShaders()){
            if(Arrays.equals(shader.getColors(),gradientShader.getColors())){
                if(1 == gradientShader.getColors().length || (
                        shader.getGradientType() == gradientShader.getGradientType()
                                && shader.getGradientSeekPosition() == gradientShader.getGradientSeekPosition()
                                && shader.getGradientDirection() == gradientShader.getGradientDirection()
                                && shader.isTexture() == gradientShader.isTexture())) return true;
            }
        }
        return false;
    }

    /**
     * Deletes only the first user shader that matches by the same rule as isPreset and reports
     * whether one was removed. Presets are never touched, so a shader that matches only a preset
     * gives false. index follows the for-each position so that remove(int) deletes exactly the
     * matched element.
     */
    public boolean removeUserShader(GradientShader gradientShader){
        int index = 0;
        for (GradientShader shader : getInstance().getUserShaders()){
            // getColors runs on every stored user shader it reaches, so any null color array in
            // the list gets random colors during the scan.
            if(Arrays.equals(shader.getColors(),gradientShader.getColors())){
                if(1 == gradientShader.getColors().length || (
                        shader.getGradientType() == gradientShader.getGradientType()
                                && shader.getGradientSeekPosition() == gradientShader.getGradientSeekPosition()
                                && shader.getGradientDirection() == gradientShader.getGradientDirection()
                                && shader.isTexture() == gradientShader.isTexture())){
                    // Removes by position and then returns at once, so the for-each loop never
                    // advances over the changed list; an ArrayList iterator would throw
                    // ConcurrentModificationException on its next step.
                    getInstance().getUserShaders().remove(index);
                    return true;

                }
            }
            // Advanced only for entries that do not match, which is enough because the loop exits
            // right after a removal.
            index++;
        }
        // No user shader matched, so the list is left unchanged.
        return false;
    }



}
