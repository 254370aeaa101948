/*
 * Renders the arena with the M3G API: a loaded scene mesh whose texture region can be switched, up
 * to two fighter ModelSets and a textured quad. The constructor loads the mesh and its texture and
 * builds the quad. setLight creates the camera and the single light, so it must run before render.
 * Each frame, render places the camera from CameraController and binds the 2D Graphics;
 * releaseTarget ends the frame. setModel tunes a fighter's materials when it is attached, and
 * isModelShown lets camera mode 1 hide one fighter.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class SceneRenderer {
    private Graphics3D graphics3D;
    private Camera camera;
    public ModelSet[] models;
    private Mesh scene;
    private Transform sceneTransform;
    private Background background;
    private VertexArray texCoordArray;
    /**
     * Static texture-coordinate bias shared by all instances; setFrame writes it and each
     * constructor resets it to zero.
     */
    private static float[] texOffset;
    private float[] texCoordScaleBias;
    private VertexBuffer quadBuffer;
    private Appearance quadAppearance;
    public boolean depthEnabled = false;
    private static VertexArray colorArray;
    private static Transform cameraTransform;
    private static float[] cameraMatrix;

    /**
     * Builds a square in the y = 0 plane: byte corners at plus or minus 1, scaled by 0.4, give a
     * 0.8-unit square with texture coordinates running 0 to 1 across it.
     */
    private void buildQuad() {
        byte[] quadPositions = new byte[]{
                -1, 0, -1, 1, 0, -1,
                1, 0,  1, -1, 0,  1
        };
        byte[] quadTexCoords = new byte[]{0, 0, 0, 1, 1, 1, 1, 0};
        int[] indices = new int[]{0, 1, 3, 2};
        VertexArray vertices;
        (vertices = new VertexArray(4, 3, 1)).set(0, 4, quadPositions);
        colorArray = new VertexArray(4, 4, 1);
        VertexArray uvs;
        (uvs = new VertexArray(4, 2, 1)).set(0, 4, quadTexCoords);
        this.quadBuffer = new VertexBuffer();
        this.quadBuffer.setPositions(vertices, 0.4F, null);
        this.quadBuffer.setColors(colorArray);
        this.quadBuffer.setTexCoords(0, uvs, 1.0F, null);
        new TriangleStripArray(indices, new int[]{indices.length});
        this.quadAppearance = new Appearance();
        PolygonMode pm;
        (pm = new PolygonMode()).setShading(164);
        pm.setCulling(162);
        pm.setLocalCameraLightingEnable(false);
        pm.setPerspectiveCorrectionEnable(false);
        pm.setTwoSidedLightingEnable(false);
        this.quadAppearance.setPolygonMode(pm);
        CompositingMode cm;
        (cm = new CompositingMode()).setDepthTestEnable(false);
        cm.setDepthWriteEnable(false);
        cm.setBlending(64);
        this.quadAppearance.setCompositingMode(cm);
        Texture2D texture;
        (texture = new Texture2D(new Image2D(100, Image.createImage(Resources.load(196617), 0, Resources.load(196617).length)))).setBlending(227);
        texture.setWrapping(240, 240);
        this.quadAppearance.setTexture(0, texture);
    }

    public SceneRenderer() {
        this.graphics3D = Graphics3D.getInstance();
        this.models = new ModelSet[2];
        this.background = new Background();
        this.background.setColorClearEnable(false);
        try {
            // texCoordScaleBias receives the scale and bias of texture-coordinate set 0: [0] is the
            // scale and [1],[2] are the U and V bias. setFrame reuses these values.
            if (this.scene == null) {
                this.scene = (Mesh) Loader.load(loadMeshBytes(), 0)[0];
            }
            this.texCoordScaleBias = new float[3];
            this.texCoordArray = this.scene.getVertexBuffer().getTexCoords(0, this.texCoordScaleBias);
            Appearance appearance = null;
            // The mesh's texture image is replaced by an RGB (99) resource image; REPLACE blending
            // (228) shows its colours unlit, and WRAP_REPEAT (241) tiles it.
            Image2D image2D = new Image2D(99, Image.createImage(Resources.load(196609), 0, Resources.load(196609).length));
            Texture2D texture;
            (texture = (appearance = this.scene.getAppearance(0)).getTexture(0)).setImage(image2D);
            texture.setBlending(228);
            texture.setWrapping(241, 241);
            appearance.setTexture(0, texture);
        } catch (IOException e) {
            e.printStackTrace();
        }
        texOffset = new float[]{0.0F, 0.0F};
        buildQuad();
    }

    /**
     * Each call makes a new camera (60 degree vertical field of view, aspect 0.75, near 0.1, far
     * 70). After resetLights it adds one ambient light (mode 128) whose colour depends on
     * colorIndex: 0 to 2 pick their own colours and any other value takes the default.
     */
    public final void setLight(int colorIndex) {
        this.camera = new Camera();
        this.camera.setPerspective(60.0F, 0.75F, 0.1F, 70.0F);
        this.graphics3D.resetLights();
        Light light;
        (light = new Light()).setMode(128);
        switch (colorIndex) {
            case 0:
                light.setIntensity(1.0F);
                light.setColor(16645858);
                break;
            case 1:
                light.setIntensity(1.0F);
                light.setColor(16514717);
                break;
            case 2:
                light.setIntensity(1.0F);
                light.setColor(14483455);
                break;
            default:
                light.setIntensity(1.0F);
                light.setColor(16575372);
        }
        this.graphics3D.addLight(light, null);
    }

    public final void render(Graphics graphics) {
        // Positions and distance are 16.16 fixed point, so dividing by 65536 gives units: 98304
        // becomes 1.5.
        float x = CameraController.smoothedPos[0] / 65536.0F;
        float y = CameraController.smoothedPos[1] / 65536.0F;
        float z = CameraController.smoothedPos[2] / 65536.0F;
        float d = CameraController.distance / 65536.0F;
        // Angles use 65536 steps per turn, so 16384 maps to 2π·16384/65536 = π/2.
        float pitch = (float) (6.283185307179586 * CameraController.getPitch() / 65536.0);
        float yaw = (float) (6.283185307179586 * CameraController.getHeading() / 65536.0);
        float sinPitch = (float) Math.sin(pitch);
        float cosPitch = (float) Math.cos(pitch);
        float sinYaw = (float) Math.sin(yaw);
        float cosYaw = (float) Math.cos(yaw);
        // Rotation from both angles; the camera sits at distance d along its own z axis from the focus point
        cameraMatrix[0] = cosYaw;
        cameraMatrix[1] = sinPitch * sinYaw;
        cameraMatrix[2] = cosPitch * sinYaw;
        cameraMatrix[3] = x + d * cosPitch * sinYaw;
        cameraMatrix[5] = cosPitch;
        cameraMatrix[6] = -sinPitch;
        cameraMatrix[7] = y + -(d * sinPitch);
        cameraMatrix[8] = -sinYaw;
        cameraMatrix[9] = sinPitch * cosYaw;
        cameraMatrix[10] = cosPitch * cosYaw;
        cameraMatrix[11] = z + d * cosPitch * cosYaw;
        // Worked case: with pitch and yaw both 0 the rotation is identity and the translation is
        // (x, y, z + d), so the camera sits d units along +z from the focus and faces down -z
        // toward it. Entries 4 and 12 to 15 keep their static values.
        cameraTransform.set(cameraMatrix);
        this.graphics3D.setCamera(this.camera, cameraTransform);
        try {
            // The target is bound here but released only by releaseTarget. Callers must draw with
            // renderMesh/renderModel in between and then release.
            this.graphics3D.bindTarget(graphics, true, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Colour clearing was disabled in the constructor, so this clears only depth and keeps any
        // 2D content already drawn into graphics.
        this.graphics3D.clear(this.background);
        // depthEnabled is reapplied every frame, overriding the depth-off compositing mode that
        // setFrame installs on the scene.
        this.scene.getAppearance(0).getCompositingMode().setDepthWriteEnable(this.depthEnabled);
        this.scene.getAppearance(0).getCompositingMode().setDepthTestEnable(this.depthEnabled);
        this.quadAppearance.getCompositingMode().setDepthTestEnable(this.depthEnabled);
    }

    public final void renderMesh() {
        this.graphics3D.render(this.scene, this.sceneTransform);
    }

    public final void renderModel(int modelIndex) {
        // Renders parts 1 to 13 of the chosen ModelSet; part 0 is not drawn here.
        for (int i = 1; i < 14; i++) {
            this.graphics3D.render(this.models[modelIndex].getMesh(i), this.models[modelIndex].getTransform(i));
        }
    }

    public final void releaseTarget() {
        this.graphics3D.releaseTarget();
    }

    /**
     * In camera mode 1 after its first frame, model 1 is hidden when only firstFighterInView is
     * set, and model 0 when only secondFighterInView is set; otherwise a model shows whenever one
     * is attached.
     */
    public final boolean isModelShown(int index) {
        if (CameraController.getMode() == 1 && CameraController.getFrame() > 1
                && (index == 1 && CameraController.firstFighterInView && !CameraController.secondFighterInView
                        || index == 0 && !CameraController.firstFighterInView && CameraController.secondFighterInView)) {
            return false;
        } else {
            return this.models[index] != null;
        }
    }

    /**
     * For every submesh, ambient and specular take the diffuse colour, and shading becomes flat
     * without perspective correction. Textured submeshes get a white material and MODULATE (227),
     * so the texture's own colours are lit rather than tinted.
     */
    private static void tuneAppearances(Mesh[] meshes) {
        for (int meshIndex = 0; meshIndex < meshes.length; meshIndex++) {
            for (int j = 0; j < meshes[meshIndex].getSubmeshCount(); j++) {
                Appearance appearance;
                (appearance = meshes[meshIndex].getAppearance(j)).getMaterial()
                        .setColor(Material.AMBIENT, appearance.getMaterial().getColor(Material.DIFFUSE));
                appearance.getMaterial()
                        .setColor(Material.SPECULAR, appearance.getMaterial().getColor(Material.DIFFUSE));
                PolygonMode pm;
                (pm = appearance.getPolygonMode()).setShading(164);
                pm.setPerspectiveCorrectionEnable(false);
                appearance.setPolygonMode(pm);
                if (appearance.getTexture(0) != null) {
                    appearance.getMaterial().setColor(Material.AMBIENT, 16777215);
                    appearance.getMaterial().setColor(Material.SPECULAR, 16777215);
                    appearance.getMaterial().setColor(Material.DIFFUSE, 16777215);
                    appearance.getTexture(0).setBlending(227);
                }
                meshes[meshIndex].setAppearance(j, appearance);
            }
        }
    }

    public final void setModel(ModelSet model, int index) {
        this.models[index] = model;
        // Passing null empties the slot. Tuning changes the ModelSet's appearances in place, and
        // running it again on the same set gives the same result.
        if (model != null) {
            tuneAppearances(model.meshes);
        }
    }

    private static byte[] loadMeshBytes() {
        return Resources.load(196614);
    }

    /**
     * Chooses the texture bias: 0 keeps the mesh's loaded U and V bias, 1 sets U to 0.75, 2 sets V
     * to 0.25, and any other index sets both; the loaded scale is kept in every case.
     */
    public final void setFrame(int index) {
        switch (index) {
            case 0:
                texOffset[0] = this.texCoordScaleBias[1];
                texOffset[1] = this.texCoordScaleBias[2];
                break;
            case 1:
                texOffset[0] = 0.75F;
                texOffset[1] = this.texCoordScaleBias[2];
                break;
            case 2:
                texOffset[0] = this.texCoordScaleBias[1];
                texOffset[1] = 0.25F;
                break;
            default:
                texOffset[0] = 0.75F;
                texOffset[1] = 0.25F;
        }
        this.scene.getVertexBuffer().setTexCoords(
            0, this.texCoordArray, this.texCoordScaleBias[0], texOffset);
        Appearance appearance;
        PolygonMode pm;
        (pm = (appearance = this.scene.getAppearance(0)).getPolygonMode()).setShading(164);
        pm.setCulling(160);
        pm.setLocalCameraLightingEnable(false);
        pm.setPerspectiveCorrectionEnable(true);
        pm.setTwoSidedLightingEnable(false);
        appearance.setPolygonMode(pm);
        // With no material, M3G turns lighting off for this mesh.
        appearance.setMaterial(null);
        CompositingMode cm;
        (cm = new CompositingMode()).setDepthTestEnable(false);
        cm.setDepthWriteEnable(false);
        appearance.setCompositingMode(cm);
        this.scene.setAppearance(0, appearance);
    }

    static {
        byte[] colorData = new byte[]{
                -1, -1, -1, 63, -1, -1,
                -1, 63, -1, -1, -1, 63,
                -1, -1, -1, 63
        };
        new Transform();
        cameraTransform = new Transform();
        // Identity 4x4 matrix in row-major order; render overwrites the rotation and translation
        // entries and relies on the bottom row staying 0, 0, 0, 1.
        cameraMatrix = new float[]{
                1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F,
                0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F,
                0.0F, 1.0F
        };
        new Transform();
    }
}
