/*
 * Runs a front-camera liveness check. Each preview frame that passes a busy check and a 500 ms
 * throttle is wrapped as a Firebase vision image and sent to the DetectorDeVida method for the
 * current Estado. The detector answers through the callbacks below, which advance estadoDeteccao,
 * beep and update the instruction text and image. The full path goes face, look right, look left,
 * selfie, smile; with completo false the face goes straight to selfie. After the smile, the next
 * accepted frame hands the selfie bitmap, or an error, to the host Delegate; the camera is held
 * only between onResume and onPause.
 */
package br.gov.tordetra.pvlibrary.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.gov.tordetra.pvlibrary.DetectorDeVida;
import br.gov.tordetra.pvlibrary.Estado;
import br.gov.tordetra.pvlibrary.Limites;
import br.gov.tordetra.pvlibrary.R;
import br.gov.tordetra.pvlibrary.Util.CameraUtils;
import br.gov.tordetra.pvlibrary.View.CameraPreview;

import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;

/*
* Essa classe controla toda a inicialização de vídeo, áudio, detecção de faces da tela principal do
* aplicativo.
* */
public class MainFragment extends Fragment implements DetectorDeVida.Delegate, CameraPreview.Delegate {
    /**
     * Bundle keys for the three thresholds that newInstance stores and onCreate turns into a
     * Limites.
     */
    private static String ARG_LIMITE_OLHO_ESQUERDO = "ARG_LIMITE_OLHO_ESQUERDO";
    private static String ARG_LIMITE_OLHO_DIREITO = "ARG_LIMITE_OLHO_DIREITO";
    private static String ARG_LIMITE_SORRISO      = "ARG_LIMITE_SORRISO";
    /**
     * Intent extra read from the host activity's intent in onViewCreated; it decides between the
     * full turn-head path and the selfie-only path, defaulting to COMPLETO_PADRAO (true).
     */
    public static String INTENT_COMPLETO = "INTENT_COMPLETO";
    public boolean COMPLETO_PADRAO = true;
    private boolean completo = COMPLETO_PADRAO;

    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Implemented by the host activity and captured in onAttach; it receives the final bitmap or
     * any error.
     */
    public interface Delegate {
        void onSucessoDeteccaoDeVida(Bitmap bitmapFaceCameraPreview);

        void onErroDuranteDeteccao(Exception e);
    }

    private Delegate delegate = null;

    //region *** VARIÁVEIS *** //
    private Camera camera = null;
    /**
     * Used as a camera index if CameraUtils finds no front camera in onActivityCreated.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private CameraPreview cameraPreview = null;
    private MediaPlayer beepPlayer = null;
    private DetectorDeVida detectorDeVida = null;
    /**
     * Current step of the check; it selects which detector call a frame gets and guards every
     * callback, and becomes null once the result has been dispatched.
     */
    private Estado estadoDeteccao = Estado.ESPERANDO_FACE;
    /**
     * Tracking id of the face that passed the last step, passed to every detector call after the
     * first so later steps follow the same face.
     */
    private Integer faceId = null;
    // Written by the selfie thread and read on the camera's thread.
    volatile Bitmap bitmap;

    private FrameLayout cameraFrameLayout;
    private ImageView instrucaoImageView;
    private TextView instrucaoTextView;

    /**
     * Latest accepted preview frame, read by the selfie worker thread when it builds the bitmap.
     */
    byte[] dataImage;
    // Uptime before which a frame is dropped, 500 ms after the last accepted one.
    private long proximoQuadro = 0;
    //endregion *** VARIÁVEIS ***

    //opcional
    public static MainFragment newInstance(Float limiteOlhoEsquerdo, Float limiteOlhoDireito, Float limiteSorriso) {
        // Each of the three values must be non-null, because putFloat takes a primitive float and
        // a null would fail on unboxing.
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putFloat(ARG_LIMITE_OLHO_ESQUERDO, limiteOlhoEsquerdo);
        args.putFloat(ARG_LIMITE_OLHO_DIREITO, limiteOlhoDireito);
        args.putFloat(ARG_LIMITE_SORRISO, limiteSorriso);
        fragment.setArguments(args);
        return fragment;
    }

    public MainFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With arguments present the detector gets custom limits; a bundle lacking a key yields 0
        // for that threshold. Without arguments the detector uses its own defaults.
        if (getArguments() != null) {
            //opcional
            Float limiteOlhoEsquerdo = getArguments().getFloat(ARG_LIMITE_OLHO_ESQUERDO);
            Float limiteOlhoDireito = getArguments().getFloat(ARG_LIMITE_OLHO_DIREITO);
            Float limiteSorriso = getArguments().getFloat(ARG_LIMITE_SORRISO);
            Limites limites = new Limites(limiteOlhoEsquerdo, limiteOlhoDireito, limiteSorriso);
            detectorDeVida = new DetectorDeVida(this, limites);
        } else {
            detectorDeVida = new DetectorDeVida(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.cameraFrameLayout = view.findViewById(R.id.cameraFrameLayout);
        this.instrucaoImageView = view.findViewById(R.id.instrucaoImageView);
        this.instrucaoTextView = view.findViewById(R.id.instrucaoTextView);
        // Runs after the views exist, so the host activity's intent is available here.
        completo = getActivity().getIntent().getBooleanExtra(INTENT_COMPLETO, COMPLETO_PADRAO);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the front-facing default when no front camera is reported.
        Integer possibleCameraId = CameraUtils.selecionarPrimeiraCameraFrontal();
        if (possibleCameraId != null) {
            this.cameraId = possibleCameraId;
        }
        this.beepPlayer = MediaPlayer.create(getContext(), R.raw.beep);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Delegate, otherwise attaching fails immediately.
        if (!(context instanceof Delegate)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        } else {
            this.delegate = (Delegate) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.delegate = null;
    }

    /**
     * Opens the camera, logs its capabilities and adds a CameraPreview that reports frames back
     * through onCameraPreviewFrame. Any failure only shows a toast; whatever was opened is still
     * kept in the field, so onPause releases it.
     */
    private void setupCam() {
        Context context;
        try {
            this.camera = Camera.open(this.cameraId);
            //log de informações
            CameraUtils.logSupportedPreviewFormats(this.camera);
            CameraUtils.logSupportedPreviewSizes(this.camera);
            CameraUtils.logPreferredPreviewSizeForVideo(this.camera);
            CameraUtils.logSupportedFpsRange(this.camera);
            context = getContext();
            if (context != null)
                this.cameraPreview = new CameraPreview(context, this.camera, this.cameraId, this);
            else
                throw new RuntimeException("Não é possível inicializar o preview da câmera");
            this.cameraFrameLayout.addView(this.cameraPreview);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Não foi possível inicializar camera " + cameraId, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening here and releasing in onPause lets the camera be held only while the fragment is
        // visible.
        setupCam();
    }

    @Override
    public void onPause() {
        releaseCam();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (beepPlayer != null) {
            beepPlayer.release();
        }
        beepPlayer = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        detectorDeVida = null;
        super.onDestroy();
    }

    /**
     * Stops the preview and clears the preview callback before release so no frame is delivered
     * for a released camera; the fields are nulled so a later setupCam starts fresh.
     */
    private void releaseCam() {
        cameraFrameLayout.removeAllViews();
        if (cameraPreview != null) {
            this.cameraPreview.safelyStopPreview();
        }
        if (camera != null) {
            this.camera.setPreviewCallback(null);
            this.camera.release();
        }

        cameraPreview = null;
        camera = null;
    }

    /**
     * Forgets the tracked face and returns to the first step, so the next accepted frame runs
     * detectarFace again.
     */
    private void resetDetectionState() {
        this.faceId = null;
        this.estadoDeteccao = Estado.ESPERANDO_FACE;
        this.instrucaoTextView.setText(this.getResources().getString(R.string.app_dv_instrucoes_reset));
        this.instrucaoImageView.setImageResource(R.drawable.frontal_branco);
    }

    //region DetectorDeVida.Delegate
    @Override
    public void onErroNaDeteccao(Exception e) {
        // An error that arrives after the fragment left its host has no one to tell.
        if (delegate == null) {
            return;
        }
        resetDetectionState();
        delegate.onErroDuranteDeteccao(e);
    }

    @Override
    public void onNenhumaFaceDetectada() {
        logarInfo("Nenhuma Face Detectada");
        resetDetectionState();
    }

    @Override
    public void onMultiplasFacesDetectadas() {
        logarInfo("Multiplas Faces Detectada");
        resetDetectionState();
        // Replaces the reset text with the centering instruction, since resetDetectionState set
        // the generic one.
        this.instrucaoTextView.setText(this.getResources().getString(R.string.app_dv_instrucoes_centralize));
        this.instrucaoImageView.setImageResource(R.drawable.frontal_branco);
    }

    @Override
    public void onFaceUnicaDetectada(FirebaseVisionFace face) {
        beepPlayer.start();
        if (!completo)
        {
            // Selfie-only path: skips the head turns and waits directly for the selfie.
            this.faceId = face.getTrackingId();
            this.estadoDeteccao = Estado.ESPERANDO_SELFIE;
            this.instrucaoTextView.setText(this.getResources().getString(R.string.app_dv_selfie_datavalid));
            this.instrucaoImageView.setImageResource(R.drawable.frontal_branco);
        } else{
            this.faceId = face.getTrackingId();
            this.estadoDeteccao = Estado.ESPERANDO_OLHAR_DIREITA;
            this.instrucaoTextView.setText(this.getResources().getString(R.string.app_dv_instrucoes_girar_direita));
            this.instrucaoImageView.setImageResource(R.drawable.girar_direita);
        }
    }

    @Override
    public void onPiscarOlhoEsquerdo(FirebaseVisionFace face) {
        logarInfo("Pisque do olho esquerdo detectado para face ${face.trackingId}.");
        // Blinks only count when the state expects them; otherwise the event is just logged.
        if (this.estadoDeteccao == Estado.ESPERANDO_PISQUE_OLHO_ESQUERDO) {
            logarInfo("Prosseguindo com a prova de vida...");//TODO:resouce
            beepPlayer.start();
            this.faceId = face.getTrackingId();
            this.estadoDeteccao = Estado.ESPERANDO_PISQUE_DIREITO;
            this.instrucaoTextView.setText(this.getResources().getString(R.string.app_dv_instrucoes_piscar_olho_esquerdo));
            this.instrucaoImageView.setImageResource(R.drawable.p_esquerdo_branco);
        }
    }

    @Override
    public void onPiscarOlhoDireito(FirebaseVisionFace face) {
        logarInfo("Pisque do olho direito detectado para face ${face.trackingId}.");
        if (this.estadoDeteccao == Estado.ESPERANDO_PISQUE_DIREITO) {
            logarInfo("Prosseguindo com a prova de vida...");//TODO: resource
            beepPlayer.start();
            this.faceId = face.getTrackingId();
            this.estadoDeteccao = Estado.ESPERANDO_SORRISO;
            this.instrucaoTextView.setText(this.getResources().getString(R.string.app_dv_instrucoes_sorria));
            this.instrucaoImageView.setImageResource(R.drawable.sorriso_branco);
        }
    }

    @Override
    public void onSorrisoDetectado(FirebaseVisionFace face) {
        // Marks the check as done; the result itself is dispatched on the next accepted frame.
        if (this.estadoDeteccao == Estado.ESPERANDO_SORRISO) {
            logarInfo("Prosseguindo para selfie.");
            beepPlayer.start();
            this.faceId = face.getTrackingId();
            this.estadoDeteccao = Estado.DETECCAO_CONCLUIDA;
            this.instrucaoTextView.setText(this.getResources().getString(R.string.app_dv_concluida));
            this.instrucaoImageView.setImageResource(0);
        }
    }

    @Override
    public void onSelfieDetectado(FirebaseVisionFace face) {
        logarInfo("Selfie detectado para face ${face.trackingId}.");
        // The bitmap is built off the calling thread: the worker waits 400 ms, then converts
        // whatever frame dataImage holds at that moment. The state moves to the smile step at
        // once, without waiting for the worker.
        if (this.estadoDeteccao == Estado.ESPERANDO_SELFIE) {
            beepPlayer.start();
            final Runnable bitMapTaskRun = new Runnable() {
                @Override
                public void run() {
                    sleepmiliseconds(400);
                    bitmap = CameraUtils.bitmapJpegFromCameraPreviewFrame(camera, cameraId, dataImage, 0);
                }
            };
            new Thread(bitMapTaskRun).start();
            this.faceId = face.getTrackingId();
            this.estadoDeteccao = Estado.ESPERANDO_SORRISO;
            this.instrucaoTextView.setText(this.getResources().getString(R.string.app_dv_instrucoes_sorria));
            this.instrucaoImageView.setImageResource(R.drawable.sorriso_branco);
        }
    }

    @Override
    public void onOlharCimaDetectado(FirebaseVisionFace face) {

    }

    @Override
    public void onOlharBaixoDetectado(FirebaseVisionFace face) {

    }

    @Override
    public void onOlharDireitaDetectado(FirebaseVisionFace face) {
        // Each head-turn callback advances only from its own expected state, so events arriving
        // out of order leave the step unchanged.
        if (this.estadoDeteccao == Estado.ESPERANDO_OLHAR_DIREITA) {
            beepPlayer.start();
            this.faceId = face.getTrackingId();
            this.estadoDeteccao = Estado.ESPERANDO_OLHAR_ESQUERDA;
            this.instrucaoTextView.setText(this.getResources().getString(R.string.app_dv_instrucoes_girar_esquerda));
            this.instrucaoImageView.setImageResource(R.drawable.girar_esquerda);
        }
    }

    @Override
    public void onOlharEsquerdaDetectado(FirebaseVisionFace face) {
        if (this.estadoDeteccao == Estado.ESPERANDO_OLHAR_ESQUERDA) {
            beepPlayer.start();
            this.faceId = face.getTrackingId();
            // The full path joins the selfie-only path here.
            this.estadoDeteccao = Estado.ESPERANDO_SELFIE;
            this.instrucaoTextView.setText(this.getResources().getString(R.string.app_dv_selfie_datavalid));
            this.instrucaoImageView.setImageResource(R.drawable.frontal_branco);
        }
    }
    //endregion

    //region CameraPreview.Delegate
    @Override
    public void onCameraPreviewFrame(byte[] dataImage, Camera camera) {
        // Frames that arrive while the detector is busy are dropped without being stored in
        // dataImage.
        if (detectorDeVida.isBusy()) {
            logarInfo("Frame Drop: Detector de Vida está ocupado...");//TODO:resource
            return;
        }
        // Frames within 500 ms of the last accepted one are dropped the same way, which throttles
        // how often frames reach the detector without blocking the thread that delivers them.
        if (SystemClock.uptimeMillis() < proximoQuadro) {
            return;
        }
        this.dataImage = dataImage;

        // The size and format are read from the camera on every frame, so the metadata always
        // matches the current preview settings.
        Camera.Size cameraPreviewSize = camera.getParameters().getPreviewSize();
        int preferredPreviewFormat = camera.getParameters().getPreviewFormat();

        CameraUtils.getSupportedPreviewFormatLabel(preferredPreviewFormat);

        int imageFormat = FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21;
        // Only a YV12 preview is described as YV12; any other format is sent as NV21.
        if (preferredPreviewFormat != ImageFormat.NV21 && preferredPreviewFormat == ImageFormat.YV12) {
            imageFormat = ImageFormat.YV12;
        }

        Integer firebaseRotation = CameraUtils.getFirebaseRotationCompensationFromCameraId(this.cameraId);
        FirebaseVisionImageMetadata metadata = new FirebaseVisionImageMetadata.Builder()
                .setWidth(cameraPreviewSize.width)
                .setHeight(cameraPreviewSize.height)
                .setFormat(imageFormat)
                .setRotation(firebaseRotation)
                .build();
        FirebaseVisionImage image = FirebaseVisionImage.fromByteArray(dataImage, metadata);

        //classificação vai acontecer aqui
        if (Estado.ESPERANDO_FACE.equals(this.estadoDeteccao)) {
            detectorDeVida.detectarFace(image);
        } else if (Estado.ESPERANDO_OLHAR_DIREITA.equals(this.estadoDeteccao)) {
            detectorDeVida.detectarOlharDireito(image, this.faceId);
        } else if (Estado.ESPERANDO_OLHAR_ESQUERDA.equals(this.estadoDeteccao)) {
            detectorDeVida.detectarOlharEsquerda(image, this.faceId);
        } else if (Estado.ESPERANDO_SORRISO.equals(this.estadoDeteccao)) {
            detectorDeVida.detectarSorriso(image, this.faceId);
        }else if (Estado.ESPERANDO_SELFIE.equals(this.estadoDeteccao)) {
            detectorDeVida.detectarSelfie(image, this.faceId);
        }else if(Estado.DETECCAO_CONCLUIDA.equals(this.estadoDeteccao)){
            logarInfo("Detecção concluída com Sucesso!"); //TODO:resource
            // The result is dispatched once; later frames match no step.
            this.estadoDeteccao = null;

            Bitmap bitmap = this.bitmap;
            // The selfie worker may not have stored a bitmap yet, in which case the host gets an
            // error instead of a result.
            if (bitmap == null) {
                delegate.onErroDuranteDeteccao(new RuntimeException("Não foi possível obter bitmap do preview da camera"));
                return;
            } else {
                dispatchSucessoDeteccaoDeVida(bitmap);
            }

        }
        // Example: a frame accepted at uptime 10000 ms sets 10500, so a frame at 10300 is dropped
        // and one at 10500 is processed.
        proximoQuadro = SystemClock.uptimeMillis() + 500;
    }

    private void dispatchSucessoDeteccaoDeVida(Bitmap bitmapFaceDetectada) {
        delegate.onSucessoDeteccaoDeVida(bitmapFaceDetectada);
    }

    public void logarInfo(String info) {
        Log.i("DV", info);
    }

    public void sleepmiliseconds(long milli) {
        try {
            Thread.sleep(milli);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    //endregion
}
