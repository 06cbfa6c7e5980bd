/*
 * Full-screen camera capture of a document side or a selfie that returns the last preview frame as
 * JPEG bytes. Each frame is stored and, for the front side or a selfie, fed to DetectorDocumento.
 * A single detected face moves the state to DETECCAO_CONCLUIDA and shows the capture button, while
 * no face, several faces or an error move it back and hide the button. Pressing the button runs
 * auto-focus and then encodes and returns the frame. The camera opens in onResume and is released
 * in onPause, and a camera switch releases before reopening.
 */
package br.gov.tordetra.mobile.fotodocumento;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import br.gov.tordetra.pvlibrary.Util.CameraUtils;
import br.gov.tordetra.pvlibrary.View.CameraPreview;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;

import java.io.ByteArrayOutputStream;

public class FotoDocumentoActivity extends AppCompatActivity
        implements DetectorDocumento.Delegate, CameraPreview.Delegate {

    public static String INTENT_TIPO = "tipo";
    public static String INTENT_SELFIE = "selfie";
    public static String INTENT_CAMERA_FRONTAL = "camera";

    public static boolean TIPO_DEFAULT = true;
    public static boolean SELFIE_DEFAULT = false;
    public static boolean CAMERA_FRONTAL_DEFAULT = false;


    private FloatingActionButton camera_action;

    private AppCompatImageView switch_camera;
    private AppCompatImageView img_quadro;

    private TextView txt_info;

    /**
     * Determina o lado do documento a ser capturado (True para frente e False para verso)
     */
    private boolean tipo;

    /**
     * Determina se a captura é uma selfie (True para selfie e False para documento)
     */
    private boolean selfie;

    /**
     * Determina qual a câmera utilizada (True para câmera frontal e False para câmera traseira)
     */
    private boolean camera_frontal;


    /**
     * Document capture on the rear camera; tipo picks the front (true) or back (false).
     */
    static public Intent newIntent(Context context, boolean tipo) {
        Intent intent = new Intent(context, FotoDocumentoActivity.class);
        intent.putExtra(INTENT_TIPO, tipo);
        intent.putExtra(INTENT_CAMERA_FRONTAL, false);
        intent.putExtra(INTENT_SELFIE, false);

        return intent;
    }

    /**
     * Selfie capture: tipo is forced to true so face detection runs, and frontal chooses the
     * camera.
     */
    static public Intent newIntentSelfie(Context context, boolean frontal) {
        Intent intent = new Intent(context, FotoDocumentoActivity.class);
        intent.putExtra(INTENT_CAMERA_FRONTAL, frontal);
        intent.putExtra(INTENT_SELFIE, true);
        intent.putExtra(INTENT_TIPO, true);
        return intent;
    }

    /**
     * Latest raw preview frame, overwritten on every frame; a capture encodes whichever frame
     * arrived last.
     */
    byte[] dataImage;
    /**
     * JPEG quality, on a scale of 0 to 100, used for the returned image.
     */
    private int qualidadeCompressao = 25;

    public Context getContext() {
        return FotoDocumentoActivity.this;
    }

    private Camera camera = null;
    /**
     * Used only when CameraUtils finds no camera on the requested side; otherwise selecionaCamera
     * replaces it.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private CameraPreview cameraPreview = null;
    private FrameLayout cameraFrameLayout;
    private MediaPlayer beepPlayer = null;
    private DetectorDocumento detectorDocumento = null;
    private Estado estadoDeteccao = Estado.ESPERANDO_FACE;
    /**
     * Tracking id of the face that completed detection; cleared on reset.
     */
    private Integer faceId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foto_documento);
        cameraFrameLayout = findViewById(R.id.cameraFrameLayout);
        img_quadro = findViewById(R.id.img_quadro);
        camera_action = findViewById(R.id.camera_action);
        switch_camera = findViewById(R.id.switch_camera);
        txt_info = findViewById(R.id.txt_info);

        tipo = getIntent().getBooleanExtra(INTENT_TIPO, TIPO_DEFAULT);
        selfie = getIntent().getBooleanExtra(INTENT_SELFIE, SELFIE_DEFAULT);
        camera_frontal = getIntent().getBooleanExtra(INTENT_CAMERA_FRONTAL, CAMERA_FRONTAL_DEFAULT);

        //captura da foto após o foco automático
        camera_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    // The frame is taken after the focus attempt whether or not focus succeeded;
                    // nothing happens if no camera is open.
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            onSucessoCapturaDocumento();
                        }
                    });
                }
            }
        });

        //realizando a troca da câmera traseira ou frontal
        switch_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the current side; trocaCamera stores the new side so onResume reopens
                // it.
                trocaCamera(!camera_frontal);
            }
        });

        beepPlayer = MediaPlayer.create(getContext(), R.raw.beep);

        //configuração de acordo com o tipo de documento (verso ou frente)
        if (this.tipo) {
            if (selfie) {
                txt_info.setText("SELFIE");
                img_quadro.setImageDrawable(getResources().getDrawable(R.drawable.layout_selfie));
            }
            // Only the front side and selfie get a detector; for the back it stays null, so
            // preview frames are only stored.
            this.detectorDocumento = new DetectorDocumento(this);
        } else {
            // The back needs no face, so it starts in the finished state with the capture button
            // visible.
            this.estadoDeteccao = Estado.DETECCAO_CONCLUIDA;
            txt_info.setText("VERSO");
            camera_action.setVisibility(View.VISIBLE);
            img_quadro.setImageDrawable(getResources().getDrawable(R.drawable.layout_id_verso));
        }
    }


    /**
     * Libera a câmera atual e inicializa a câmera selecionada.
     */
    public void trocaCamera(boolean frontal) {
        this.camera_frontal = frontal;

        // The old camera is released before another one is opened.
        releaseCam();
        selecionaCamera(frontal);
    }

    /**
     * Selecionando a câmera baseado na parametrização.
     */
    public void selecionaCamera(boolean frontal) {
        Integer cameraId = null;
        if (frontal) {
            cameraId = CameraUtils.selecionarPrimeiraCameraFrontal();
        } else {
            cameraId = CameraUtils.selecionarPrimeiraCameraTraseira();
        }

        // When no camera exists on that side, the previous cameraId is kept and opened instead.
        if (cameraId != null) {
            this.cameraId = cameraId;
        }

        this.setupCam();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera on the side last chosen, after onPause released it.
        this.selecionaCamera(camera_frontal);
    }

    @Override
    public void onPause() {
        this.releaseCam();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The beep player lives for the whole activity and is released only here.
        if (this.beepPlayer != null) {
            this.beepPlayer.release();
        }
        this.beepPlayer = null;
        super.onDestroy();
    }

    private void setupCam() {
        try {
            this.camera = Camera.open(this.cameraId);

            Camera.Parameters cameraParms = this.camera.getParameters();
            // Prefers continuous picture focus, then auto focus; if neither is supported, the
            // camera's default mode stays.
            if (cameraParms.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                cameraParms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (cameraParms.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                cameraParms.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            this.camera.setParameters(cameraParms);

            CameraUtils.logSupportedPreviewFormats(this.camera);
            CameraUtils.logSupportedPreviewSizes(this.camera);
            CameraUtils.logPreferredPreviewSizeForVideo(this.camera);
            CameraUtils.logSupportedFpsRange(this.camera);

            Context context = getContext();
            if (context == null) {
                throw new RuntimeException("Não é possível inicializar o preview da câmera");
            }

            // This activity is passed as the preview's delegate, which is how onCameraPreviewFrame
            // gets called.
            this.cameraPreview = new CameraPreview(context, this.camera, cameraId, this);

            this.cameraFrameLayout.addView(this.cameraPreview);

        } catch (Exception exception) {
            // Any failure while opening or configuring only shows a toast with the camera id, and
            // no exception leaves this method.
            Toast.makeText(getContext(), "Não foi possível inicializar camera " + cameraId, Toast.LENGTH_LONG).show();
        }
    }

    public void logarInfo(String text) {
        Log.i("FD", text);
    }

    private void releaseCam() {
        // Views are removed first, then the preview is stopped and the preview callback cleared
        // before release, so frames stop reaching onCameraPreviewFrame.
        this.cameraFrameLayout.removeAllViews();
        if (this.cameraPreview != null) {
            this.cameraPreview.safelyStopPreview();
        }
        if (this.camera != null) {
            this.camera.setPreviewCallback(null);
            this.camera.release();
        }
        // Both fields are nulled so the capture button and later releases see no camera.
        this.cameraPreview = null;
        this.camera = null;
    }

    private void resetDetectionState() {
        this.faceId = null;
        this.estadoDeteccao = Estado.ESPERANDO_FACE;
        // With the button hidden, a lost face must be found again before a capture.
        this.camera_action.setVisibility(View.GONE);
    }

    public void onSucessoCapturaDocumento() {
        // A capture is ignored unless a face was detected or the back side is being taken.
        if (Estado.DETECCAO_CONCLUIDA.equals(this.estadoDeteccao)) {
            this.beepPlayer.start();

            // Converts the last stored preview frame, not a separate still picture, to a bitmap.
            Bitmap finalBMP = CameraUtils.bitmapJpegFromCameraPreviewFrame(this.camera, this.cameraId, this.dataImage, 0);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // At quality 25 the JPEG is small but lossy.
            finalBMP.compress(Bitmap.CompressFormat.JPEG, this.qualidadeCompressao, stream);
            byte[] byteArray = stream.toByteArray();

            Intent returnIntent = new Intent();
            // The caller reads the JPEG bytes from the "DV_DATA" extra of the RESULT_OK intent.
            returnIntent.putExtra("DV_DATA", byteArray);

            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }

    //Chamado a cada frame da câmera para verificar a face
    @Override
    public void onCameraPreviewFrame(byte[] data, Camera camera) {
        // The frame is stored before any check, so a capture has the newest frame even while the
        // detector is busy or absent.
        this.dataImage = data;

        if (this.detectorDocumento == null) {
            return;
        }

        // One detection at a time: frames that arrive while the detector works are dropped.
        if (this.detectorDocumento.isBusy()) {
            logarInfo("Frame Drop: Detector de documento está ocupado...");
            return;
        }

        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        logarInfo("CameraPreview::onPreviewFrame - PreviewSize: " + previewSize.width + ", " + previewSize.height);

        int previewFormat = camera.getParameters().getPreviewFormat();
        logarInfo("CameraPreview::onPreviewFrame - PreviewFormat: " + CameraUtils.getSupportedPreviewFormatLabel(previewFormat));
        // Maps the camera's preview format to the detector's; any other format is labelled NV21
        // while the bytes are passed unchanged.
        switch (previewFormat) {
            case ImageFormat.NV21:
                previewFormat = FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21;
                break;
            case ImageFormat.YV12:
                previewFormat = FirebaseVisionImageMetadata.IMAGE_FORMAT_YV12;
                break;
            default:
                previewFormat = FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21;
                logarInfo("O firebase não suporta o formato de preview utilizado. Falling back to NV21");
        }

        // CameraUtils derives the rotation for the detector from the open camera id.
        int orientation = CameraUtils.getFirebaseRotationCompensationFromCameraId(this.cameraId);

        FirebaseVisionImageMetadata metadata =
                new FirebaseVisionImageMetadata.Builder()
                        .setWidth(previewSize.width)
                        .setHeight(previewSize.height)
                        .setFormat(previewFormat)
                        .setRotation(orientation)
                        .build();

        FirebaseVisionImage image = FirebaseVisionImage.fromByteArray(data, metadata);

        // Detection runs in both states; in DETECCAO_CONCLUIDA it keeps checking that one face is
        // still present, and losing it resets the state.
        if (Estado.ESPERANDO_FACE.equals(this.estadoDeteccao)) {
            this.detectorDocumento.detectarFace(image);
        } else if (Estado.DETECCAO_CONCLUIDA.equals(this.estadoDeteccao)) {
            this.detectorDocumento.detectarFace(image);
        }
    }


    @Override
    public void onNenhumaFaceDetectada() {
        this.resetDetectionState();
    }

    @Override
    public void onMultiplasFacesDetectadas() {
        this.resetDetectionState();
    }

    @Override
    public void onFaceUnicaDetectada(FirebaseVisionFace firebaseVisionFace) {
        // Only the first single-face result acts; later ones while already finished change
        // nothing.
        if (this.estadoDeteccao == Estado.ESPERANDO_FACE) {
            this.faceId = firebaseVisionFace.getTrackingId();
            this.estadoDeteccao = Estado.DETECCAO_CONCLUIDA;
            this.camera_action.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onErroNaDeteccao(Exception e) {
        // A failed detection is treated like losing the face.
        this.resetDetectionState();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
