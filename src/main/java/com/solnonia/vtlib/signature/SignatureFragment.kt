/*
 * Shows a gesture pad for drawing a signature and returns the drawing to the host activity as a
 * Base64 string of a scaled bitmap. Done sets the activity result and finishes the activity:
 * RESULT_OK with the string under EXTRA_SIGNATURE_RESULT_KEY, or RESULT_CANCELED when nothing was
 * drawn. Clear empties the pad.
 */
package com.solnonia.vtlib.signature

import android.app.Activity
import android.content.Intent
import android.gesture.GestureOverlayView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solnonia.vtlib.R
import com.solnonia.vtlib.media.MediaUtils
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.BaseFragment

class SignatureFragment : BaseFragment(), View.OnClickListener {

    companion object {

        fun newInstance(): SignatureFragment {
            return SignatureFragment()
        }
    }

    private lateinit var gestureView: GestureOverlayView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView =
            inflater.inflate(R.layout.fragment_signature_change, container, false)

        //Set up views
        gestureView = rootView.findViewById<View>(R.id.signaturePad) as GestureOverlayView
        val clearBtn = rootView.requireViewById<View>(R.id.signatureClearBtn)
        val doneBtn = rootView.requireViewById<View>(R.id.signatureDoneBtn)

        // The fragment listens to both buttons, and onClick tells them apart by view id.
        clearBtn.setOnClickListener(this)
        doneBtn.setOnClickListener(this)

        return rootView
    }

    override fun onClick(view: View) {
        if (view.id == R.id.signatureClearBtn) {
            // Any clear animation still running is cancelled before the gesture is cleared, and
            // child views added to the pad are removed.
            gestureView.cancelClearAnimation()
            gestureView.clear(true)
            gestureView.removeAllViews()
        } else if (view.id == R.id.signatureDoneBtn) {

            val s = extractSignature(gestureView)
            val intent = Intent()

            // A null string means no gesture was drawn, so the caller gets RESULT_CANCELED with an
            // empty intent.
            if (s != null) {
                intent.putExtra("EXTRA_SIGNATURE_RESULT_KEY", s)
                requireActivity().setResult(Activity.RESULT_OK, intent)
            } else {
                requireActivity().setResult(Activity.RESULT_CANCELED, intent)
            }
            // Finishing the host activity hands back the result set above.
            requireActivity().finish()
        }
    }

    private fun extractSignature(view: GestureOverlayView): String? {
        val gesture = view.gesture ?: return null
        // Bitmap size is the stroke's bounding box plus 5 pixels in each direction, so a 300 by 80
        // box gives 305 by 85; the color -0x1000000 is opaque black in ARGB.
        val gestureBitmap = gesture.toBitmap(
            gesture.boundingBox.width().toInt() + 5,
            gesture.boundingBox.height().toInt() + 5,
            0,
            -0x1000000
        )

        val resizedBitmap = MediaUtils.scaleBitmap(gestureBitmap, 500)
        // The returned string is what onClick stores under EXTRA_SIGNATURE_RESULT_KEY.
        return AppUtils.encodeBitmapToBase64(resizedBitmap)
    }
}
