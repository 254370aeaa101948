/*
 * Loads one of eight numbered model sets through the M3G Loader, files each mesh into a 14-slot
 * array by its user ID, optionally recolors chosen submeshes for that set, and turns animation
 * poses into 14 Transforms. readModelData maps a set id to resource bytes, and loadModels parses
 * them and passes the same object list to applyAlternateColors, which picks meshes by their
 * position in that list rather than by user ID. loadModels must run before applyPose or
 * getTransform, because it fills the transforms array that applyPose writes into. applyPose
 * converts fixed-point pose matrices through one static buffer that every instance shares.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;

/**
 * Class for storing a set of meshes and their transformations.
 */
public final class ModelSet {
    /**
     * Slot i holds the mesh whose user ID is i, not the i-th object in the file; slots for IDs
     * absent from the loaded data stay null.
     */
    public Mesh[] meshes;
    /**
     * Sizes both arrays. It is declared above transforms, so its initializer has already set it to
     * 14 when transforms is allocated; moved below, it would still be 0 there and transforms would
     * be a zero-length array.
     */
    private int transformCount=14;
    /**
     * Row-major 4x4 scratch matrix, static and so reused by every instance and every call;
     * Transform.set copies its values, so refilling it never disturbs a transform already set.
     */
    private static float[] matrixBuffer=new float[16];
    /**
     * The array exists from construction, but its entries stay null until loadModels fills them.
     */
    private Transform[] transforms= new Transform[transformCount];

    /**
     * Indexed by user ID, so this returns null for an ID no loaded mesh carried, and an index
     * outside 0 to 13 throws ArrayIndexOutOfBoundsException.
     */
    public final Mesh getMesh(int index){
        return meshes[index];
    }
    /**
     * Returns null before loadModels has run, an identity transform after loading, and the
     * converted pose matrix once applyPose has run.
     */
    public final Transform getTransform(int index) {
        return transforms[index];
    }

    /**
     * Only meshes is allocated here; the transforms array was already created by its field
     * initializer, which runs before this body.
     */
    public ModelSet(){
        meshes=new Mesh[transformCount];
    }

    /**
     * Load a set of models from model data
     * @param modelSetId which model to load
     * @param useAlternateColors whether or not to apply materials
     * @return always true
     */
    public final boolean loadModels(int modelSetId, boolean useAlternateColors){
        Object3D[] objects=null;
        try {
            // Loader.load parses the M3G bytes starting at offset 0 and returns the root objects
            // in file order; this same array is later passed on for recoloring.
            objects = Loader.load(readModelData(modelSetId),0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //store each mesh at the index given by its user ID
        for(int objectIndex=0;objectIndex<objects.length;objectIndex++){
            // Every root object must be a Mesh, or this cast throws ClassCastException. A mesh
            // with user ID 3 lands in meshes[3] wherever it sits in the file.
            Mesh mesh=(Mesh)objects[objectIndex];
            // A user ID of 14 or more throws ArrayIndexOutOfBoundsException, and two meshes
            // sharing an ID leave only the later one in the slot.
            meshes[mesh.getUserID()]=mesh;
        }
        // Recoloring picks meshes by their position in objects, so it depends on the file's object
        // order, not on user IDs. It edits the very Mesh instances stored in meshes, so the new
        // colors show through getMesh.
        if(useAlternateColors)
            applyAlternateColors(modelSetId, objects);

        // Fresh Transforms start as identity, so reloading discards any earlier pose and applyPose
        // has to be called again.
        for(int t=0;t<transformCount;t++) {
            transforms[t] = new Transform();
        }
        return true;
    }

    /**
     * Set each transformation from the pose's 3x4 matrices in 16.16 fixed point
     * @param poseSet matrices to apply
     */
    public final void applyPose(AnimSolver poseSet){
        // The pose index runs ahead of the transform index. The checks at transformIndex 5 and 7
        // each skip one pose matrix, so 14 transforms read pose matrices 0-4, 6, 7 and 9-15. The
        // AnimSolver must therefore hold at least 16 matrices, each with at least 12 entries.
        int matrixIndex=0;
        for(int transformIndex=0;transformIndex<transformCount;transformIndex++){
            // The increment happens before the read, so transform 5 reads matrix 6 and transform 7
            // reads matrix 9. Matrices 5 and 8 are never used.
            if(transformIndex==5||transformIndex==7) {//skip one pose matrix
                matrixIndex++;
            }
            // Each entry is 16.16 fixed point, and dividing by 65536f gives the float value: 65536
            // becomes 1.0, 32768 becomes 0.5 and -98304 becomes -1.5. Entries 0-3, 4-7 and 8-11
            // fill the first three rows, so entries 3, 7 and 11 form the translation column.
            matrixBuffer[0]=poseSet.matrices[matrixIndex][0]/65536f;
            matrixBuffer[1]=poseSet.matrices[matrixIndex][1]/65536f;
            matrixBuffer[2]=poseSet.matrices[matrixIndex][2]/65536f;
            matrixBuffer[3]=poseSet.matrices[matrixIndex][3]/65536f;
            matrixBuffer[4]=poseSet.matrices[matrixIndex][4]/65536f;
            matrixBuffer[5]=poseSet.matrices[matrixIndex][5]/65536f;
            matrixBuffer[6]=poseSet.matrices[matrixIndex][6]/65536f;
            matrixBuffer[7]=poseSet.matrices[matrixIndex][7]/65536f;
            matrixBuffer[8]=poseSet.matrices[matrixIndex][8]/65536f;
            matrixBuffer[9]=poseSet.matrices[matrixIndex][9]/65536f;
            matrixBuffer[10]=poseSet.matrices[matrixIndex][10]/65536f;
            matrixBuffer[11]=poseSet.matrices[matrixIndex][11]/65536f;
            //bottom row of an affine matrix
            matrixBuffer[12]=0;
            matrixBuffer[13]=0;
            matrixBuffer[14]=0;
            matrixBuffer[15]=1;
            // Transform.set copies the 16 values, so the buffer can be overwritten for the next
            // transform straight away.
            transforms[transformIndex].set(matrixBuffer);
            // With this step plus the two skips, the loop ends with matrixIndex at 16, after
            // reading matrix 15 last.
            matrixIndex++;

        }
    }

    /**
     * Recolors submeshes of the loaded set in place, picking meshes by set id and by position in
     * the loader's result. Two techniques appear. getMaterial followed by setColor edits the
     * loaded Material itself, so every appearance that shares it changes too. setMaterial swaps in
     * a new instance, and one instance handed to several appearances stays shared among them. Set
     * ids outside 0 to 7 change nothing. Each object index used must exist, and each mesh must
     * have the submesh index requested, or the call throws.
     */
    private static void applyAlternateColors(int modelSetId, Object3D[] objects){
        Mesh mesh=null;
        Appearance appearance=null;
        Material material =null;
        // Black and white are rebuilt on every call, so two loads never share these instances.
        // Only some cases use them.
        Material blackMaterial=new Material();
        // Giving ambient, diffuse and specular the same value yields one color in every lighting
        // term; the other materials below follow the same pattern, with one exception in set 5.
        blackMaterial.setColor(Material.AMBIENT,0);
        blackMaterial.setColor(Material.DIFFUSE,0);
        blackMaterial.setColor(Material.SPECULAR,0);
        Material whiteMaterial=new Material();
        whiteMaterial.setColor(Material.AMBIENT,0xffffff);
        whiteMaterial.setColor(Material.DIFFUSE,0xffffff);
        whiteMaterial.setColor(Material.SPECULAR,0xffffff);
        switch(modelSetId){
            case 0:{
                // Set 0 creates no replacement materials. It recolors the loaded materials of mesh
                // 0 submesh 0, mesh 4 submesh 0, mesh 6 submesh 0 and mesh 9 submesh 1 in place.
                mesh=(Mesh)objects[0];
                appearance=mesh.getAppearance(0);
                material = appearance.getMaterial();
                //White
                material.setColor(
                        Material.AMBIENT, 0xffffff);
                material.setColor(
                        Material.DIFFUSE, 0xffffff);
                material.setColor(
                        Material.SPECULAR, 0xffffff);

                mesh=(Mesh)objects[4];
                appearance=mesh.getAppearance(0);
                material = appearance.getMaterial();
                //Black
                material.setColor(
                        Material.AMBIENT, 0x0);
                material.setColor(
                        Material.DIFFUSE, 0x0);
                material.setColor(
                        Material.SPECULAR, 0x0);

                mesh=(Mesh)objects[6];
                appearance=mesh.getAppearance(0);
                material = appearance.getMaterial();
                //Black
                material.setColor(
                        Material.AMBIENT, 0x0);
                material.setColor(
                        Material.DIFFUSE, 0x0);
                material.setColor(
                        Material.SPECULAR, 0x0);

                mesh=(Mesh)objects[9];
                // For mesh 9 the change goes to submesh 1, not submesh 0.
                appearance=mesh.getAppearance(1);
                material = appearance.getMaterial();
                //White
                material.setColor(
                        Material.AMBIENT, 0xffffff);
                material.setColor(
                        Material.DIFFUSE, 0xffffff);
                material.setColor(
                        Material.SPECULAR, 0xffffff);
            } break;
            case 1:{
                // Yellow goes to mesh 1 submesh 2 and mesh 7 submesh 0. material1 goes to meshes 9
                // and 12, and material2 goes to mesh 2 submeshes 0 and 4.
                Material yellowMaterial = new Material();//YELLOW
                yellowMaterial.setColor(
                        Material.AMBIENT, 0xffff00);
                yellowMaterial.setColor(
                        Material.DIFFUSE, 0xffff00);
                yellowMaterial.setColor(
                        Material.SPECULAR, 0xffff00);
                Material material1 = new Material();
                material1.setColor(
                        Material.AMBIENT, 0xAEC2C1);
                material1.setColor(
                        Material.DIFFUSE, 0xAEC2C1);
                material1.setColor(
                        Material.SPECULAR, 0xAEC2C1);
                Material material2 = new Material();
                material2.setColor(
                        Material.AMBIENT, 0x391D29);
                material2.setColor(
                        Material.DIFFUSE, 0x391D29);
                material2.setColor(
                        Material.SPECULAR, 0x391D29);

                // Mesh 0's own material is blackened in place. Mesh 1 submesh 1 and mesh 2 submesh
                // 3 instead receive the separate blackMaterial instance.
                mesh=(Mesh)objects[0];
                appearance=mesh.getAppearance(0);
                material = appearance.getMaterial();
                //Black
                material.setColor(
                        Material.AMBIENT, 0x0);
                material.setColor(
                        Material.DIFFUSE, 0x0);
                material.setColor(
                        Material.SPECULAR, 0x0);

                mesh=(Mesh)objects[1];
                appearance=mesh.getAppearance(2);
                appearance.setMaterial(yellowMaterial);
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(blackMaterial);

                mesh=(Mesh)objects[2];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material2);
                appearance=mesh.getAppearance(3);
                appearance.setMaterial(blackMaterial);
                appearance=mesh.getAppearance(4);
                appearance.setMaterial(material2);

                mesh=(Mesh)objects[7];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(yellowMaterial);

                mesh=(Mesh)objects[9];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material1);

                mesh=(Mesh)objects[12];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material1);

            } break;
            case 2:{
                // In set 2 the local material holds a new instance rather than a fetched one. It
                // covers submesh 0 of meshes 1, 4 and 6. material1 covers mesh 7 submesh 1 and
                // submesh 0 of meshes 8, 9, 11 and 12. material2 covers mesh 10 submeshes 0 and 2
                // and mesh 13 submeshes 1 and 2.
                material =new Material();
                material.setColor(
                        Material.AMBIENT, 0x354F36);
                material.setColor(
                        Material.DIFFUSE, 0x354F36);
                material.setColor(
                        Material.SPECULAR, 0x354F36);
                Material material1 = new Material();//grey
                material1.setColor(
                        Material.AMBIENT, 0x656064);
                material1.setColor(
                        Material.DIFFUSE, 0x656064);
                material1.setColor(
                        Material.SPECULAR, 0x656064);
                Material material2 = new Material();
                material2.setColor(
                        Material.AMBIENT, 0x99734D);
                material2.setColor(
                        Material.DIFFUSE, 0x99734D);
                material2.setColor(
                        Material.SPECULAR, 0x99734D);

                mesh=(Mesh)objects[1];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[4];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[6];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[7];
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(material1);

                mesh=(Mesh)objects[8];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material1);

                mesh=(Mesh)objects[9];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material1);

                mesh=(Mesh)objects[11];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material1);

                mesh=(Mesh)objects[12];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material1);

                mesh=(Mesh)objects[10];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material2);
                appearance=mesh.getAppearance(2);
                appearance.setMaterial(material2);

                mesh=(Mesh)objects[13];
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(material2);
                appearance=mesh.getAppearance(2);
                appearance.setMaterial(material2);
            } break;
            case 3:{
                // Here the shared dark material and whiteMaterial cover most submeshes, and
                // material1 covers only mesh 6 submesh 1 and mesh 5 submesh 1.
                material =new Material();
                material.setColor(
                        Material.AMBIENT, 0x282828);
                material.setColor(
                        Material.DIFFUSE, 0x282828);
                material.setColor(
                        Material.SPECULAR, 0x282828);
                Material material1 = new Material();
                material1.setColor(
                        Material.AMBIENT, 0xFFB873);
                material1.setColor(
                        Material.DIFFUSE, 0xFFB873);
                material1.setColor(
                        Material.SPECULAR, 0xFFB873);

                // whiteMaterial lands on submesh 0 of meshes 1, 4 and 6 and on submesh 3 of meshes
                // 8 and 11.
                mesh=(Mesh)objects[1];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(whiteMaterial);

                mesh=(Mesh)objects[4];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(whiteMaterial);

                mesh=(Mesh)objects[6];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(whiteMaterial);
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(material1);

                mesh=(Mesh)objects[9];
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[12];
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[10];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[13];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[7];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[8];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(material);
                appearance=mesh.getAppearance(3);
                appearance.setMaterial(whiteMaterial);

                mesh=(Mesh)objects[11];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(material);
                appearance=mesh.getAppearance(3);
                appearance.setMaterial(whiteMaterial);

                mesh=(Mesh)objects[5];
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(material1);
            } break;
            case 4:{
                //created but not used below
                material =new Material();
                material.setColor(
                        Material.AMBIENT, 0xFFD6B8);
                material.setColor(
                        Material.DIFFUSE, 0xFFD6B8);
                material.setColor(
                        Material.SPECULAR, 0xFFD6B8);

                // Reassigning material drops the reference to the instance built above. Mesh 0's
                // loaded material is then blackened in place, while meshes 10 and 13 receive the
                // separate blackMaterial instance on submeshes 0 to 2.
                mesh=(Mesh)objects[0];
                appearance=mesh.getAppearance(0);
                material = appearance.getMaterial();
                //Black
                material.setColor(
                        Material.AMBIENT, 0x0);
                material.setColor(
                        Material.DIFFUSE, 0x0);
                material.setColor(
                        Material.SPECULAR, 0x0);

                // whiteMaterial goes to submesh 1 of meshes 4 and 6 and to submesh 0 of meshes 9
                // and 12.
                mesh=(Mesh)objects[4];
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(whiteMaterial);

                mesh=(Mesh)objects[6];
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(whiteMaterial);


                mesh=(Mesh)objects[9];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(whiteMaterial);

                mesh=(Mesh)objects[12];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(whiteMaterial);

                mesh=(Mesh)objects[10];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(blackMaterial);
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(blackMaterial);
                appearance=mesh.getAppearance(2);
                appearance.setMaterial(blackMaterial);

                mesh=(Mesh)objects[13];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(blackMaterial);
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(blackMaterial);
                appearance=mesh.getAppearance(2);
                appearance.setMaterial(blackMaterial);
            } break;
            case 5:{
                material =new Material();
                material.setColor(
                        Material.AMBIENT, 0x2D4AE2);
                // This material alone sets a diffuse color different from its ambient and specular
                // color, so its lit shade varies with the light angle.
                material.setColor(
                        Material.DIFFUSE, 0x0923AC);
                material.setColor(
                        Material.SPECULAR, 0x2D4AE2);
                Material material1 = new Material();
                material1.setColor(
                        Material.AMBIENT, 0xF7D7B7);
                material1.setColor(
                        Material.DIFFUSE, 0xF7D7B7);
                material1.setColor(
                        Material.SPECULAR, 0xF7D7B7);


                // In set 5, material covers submesh 0 of meshes 7, 8, 9, 11 and 12, and material1
                // covers mesh 1 submesh 0 and mesh 2 submesh 3; neither blackMaterial nor
                // whiteMaterial is used.
                mesh=(Mesh)objects[7];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);


                mesh=(Mesh)objects[8];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[9];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[11];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[12];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[1];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material1);

                mesh=(Mesh)objects[2];
                appearance=mesh.getAppearance(3);
                appearance.setMaterial(material1);

            } break;
            case 6:{
                material =new Material();
                material.setColor(
                        Material.AMBIENT, 0xA64D15);
                material.setColor(
                        Material.DIFFUSE, 0xA64D15);
                material.setColor(
                        Material.SPECULAR, 0xA64D15);
                Material material1 = new Material();
                material1.setColor(
                        Material.AMBIENT, 0x4137BE);
                material1.setColor(
                        Material.DIFFUSE, 0x4137BE);
                material1.setColor(
                        Material.SPECULAR, 0x4137BE);

                // material covers submesh 0 of meshes 1 and 3 to 6 and submesh 2 of meshes 2 and
                // 7. material1 covers submesh 0 of meshes 8, 9, 11 and 12. blackMaterial covers
                // submesh 2 of meshes 4, 6, 9 and 12 and submesh 0 of mesh 7.
                mesh=(Mesh)objects[1];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[2];
                appearance=mesh.getAppearance(2);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[3];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[4];
                // Setting submesh 2 before submesh 0 makes no difference, since each call touches
                // a different appearance.
                appearance=mesh.getAppearance(2);
                appearance.setMaterial(blackMaterial);
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[5];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[6];
                appearance=mesh.getAppearance(2);
                appearance.setMaterial(blackMaterial);
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[7];
                appearance=mesh.getAppearance(2);
                appearance.setMaterial(material);
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(blackMaterial);

                mesh=(Mesh)objects[8];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material1);

                mesh=(Mesh)objects[9];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material1);
                appearance=mesh.getAppearance(2);
                appearance.setMaterial(blackMaterial);

                mesh=(Mesh)objects[11];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material1);

                mesh=(Mesh)objects[12];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material1);
                appearance=mesh.getAppearance(2);
                appearance.setMaterial(blackMaterial);

            } break;

            case 7:{
                // One new material and blackMaterial cover every assignment in this case.
                material =new Material();
                material.setColor(
                        Material.AMBIENT, 0xD986B2);
                material.setColor(
                        Material.DIFFUSE, 0xD986B2);
                material.setColor(
                        Material.SPECULAR, 0xD986B2);

                // Meshes 1, 4 and 6 each get blackMaterial on one submesh and the new color on
                // another; the other meshes listed receive only the new color.
                mesh=(Mesh)objects[1];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(blackMaterial);

                mesh=(Mesh)objects[2];
                appearance=mesh.getAppearance(3);
                appearance.setMaterial(material);
                appearance=mesh.getAppearance(5);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[3];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[4];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(blackMaterial);
                appearance=mesh.getAppearance(2);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[5];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[6];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(blackMaterial);
                appearance=mesh.getAppearance(2);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[7];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[8];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[9];
                appearance=mesh.getAppearance(1);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[11];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

                mesh=(Mesh)objects[12];
                appearance=mesh.getAppearance(0);
                appearance.setMaterial(material);

            } break;
        }
    }

    /**
     * Maps set ids 0 to 7 onto resource ids for Resources.load. The resource ids do not follow the
     * set order: set 1 uses 0x30004 while set 2 uses 0x30003.
     */
    static byte[] readModelData(int modelId){
        switch(modelId){
            case 0:return Resources.load(0x30000);
            case 1:return Resources.load(0x30004);
            case 2:return Resources.load(0x30003);
            case 3:return Resources.load(0x3000a);
            case 4:return Resources.load(0x30002);
            case 5:return Resources.load(0x30008);
            case 6:return Resources.load(0x30005);
            case 7:return Resources.load(0x30007);
            // Any other id yields null instead of bytes.
            default:return null;
        }
    }
}
