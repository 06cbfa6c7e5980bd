package br.gov.tordetra.pvlibrary.View;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import br.gov.tordetra.pvlibrary.Util.CameraUtils;

import java.util.List;

/** A basic Camera preview class */
@SuppressWarnings({"unused"})
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static String TAG = "CameraPreview";

    private Camera camera;
    private int cameraId;
    private Delegate delegate;
    private Context context;

    public interface Delegate {
        void onCameraPreviewFrame(byte[] data, Camera camera);
    }

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, Camera camera, int id, CameraPreview.Delegate delegate) {
        super(context);
        this.camera = camera;
        this.cameraId = id;
        this.delegate = delegate;
        this.context = context;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        String MESSAGE = "Dropando Frame ";

        // Frames are forwarded only when both the data and the camera are present; the rest are
        // logged and dropped.
        if (data != null && camera != null) {
            delegate.onCameraPreviewFrame(data, camera);
        }
        else {
            Log.d(TAG, MESSAGE + "{data: " + data + ", camera: " + camera + "}...");
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "CameraPreview::surfaceCreated");
    }


    // Reconfigures and restarts the preview each time the surface changes. Any failure is logged
    // and the preview is left stopped.
    public void surfaceChanged(
            SurfaceHolder holder,
            int format,
            int w,
            int h
    ) {

        // Situacao em que não há preview ou surface não existe
        if (holder.getSurface() == null){
            return;
        }

        // The preview size should not change while the preview runs, so it is stopped first. This
        // also runs on the first surface change.
        safelyStopPreview();

        try {

            camera.setPreviewDisplay(holder);
            // From here on each preview frame is delivered to onPreviewFrame on this object.
            camera.setPreviewCallback(this);
            // Depends on the current display rotation, so it is recomputed on every surface
            // change.
            int cameraDisplayOrientation = CameraUtils.calcularCameraDisplayOrientation(context, cameraId, camera);
            camera.setDisplayOrientation(cameraDisplayOrientation);


                List<Camera.Size> supportedPreviewSizes =
                        camera.getParameters().getSupportedPreviewSizes();

            // Seleciona o tamanho otimo de acordo com as listas de tamanho fornecidas,
            //representadas em termos de suas dimensões w/h de acordo com o tamanho da view
            Camera.Size optimalSize =
                CameraUtils.getOptimalPreviewSize(supportedPreviewSizes, w, h);

            // Se não encontrado, será selecionado o último tamanho da lista
            if (optimalSize == null) {
                // An empty size list makes this throw; the catch below logs it and no preview
                // starts.
                optimalSize = supportedPreviewSizes.get(
                        supportedPreviewSizes.size() - 1
                );
            }

            // getParameters() devolve uma copia; as alteracoes so valem apos setParameters()
            Camera.Parameters parameters = camera.getParameters();

            // Seta o tamanho do preview
            parameters.setPreviewSize(optimalSize.width, optimalSize.height);

            // Seleciona o intervalo de FPS mais lento
            int[] slowestPreviewFpsRange =
                    CameraUtils.getSlowestPreviewFpsRange(parameters.getSupportedPreviewFpsRange());

            // When no ranges are reported, the camera keeps its current FPS range.
            if (slowestPreviewFpsRange !=null) {
                parameters.setPreviewFpsRange(slowestPreviewFpsRange[0], slowestPreviewFpsRange[1]);
            }

            camera.setParameters(parameters);


            // start preview with new settings
            camera.startPreview();



        } catch (Exception e) {
            String MESSAGE = "Erro ao configurar preview da camera:";
            Log.d(TAG, MESSAGE + e.getMessage());
        }

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "CameraPreview::surfaceDestroyed");
    }


    // Any exception from stopPreview, including one raised when no preview is running, is logged
    // and swallowed so reconfiguration can go on.
    public void safelyStopPreview(){
        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
            Log.d(TAG, "Tentando parar um preview inexistente. É seguro ignorá-lo.");
        }
    }
}
