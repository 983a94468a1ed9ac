/*
 * Lets the user pick one photo for each of two people, then works out a match score and opens the
 * result screen. onCreate reads both names from the launching intent and labels the two photo
 * slots. Tapping a slot records the target ImageView in imageViewId, checks storage permissions on
 * API 23 and above, and opens an image chooser. onActivityResult loads the chosen image into the
 * recorded view with Picasso, and sets isImage1 or isImage2 only when loading succeeds.
 * matchClickEvent needs both flags, saves the average score to shared preferences and starts
 * ResultActivity through the interstitial ad helper; onResume clears both slots unless it follows
 * a successful pick.
 */
package gvr.reallovetest2.views

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import gvr.reallovetest2.Constants
import gvr.reallovetest2.R
import gvr.reallovetest2.helpers.ADSHelper
import gvr.reallovetest2.helpers.MatchAlgorithms
import gvr.reallovetest2.models.MatchType

import java.util.Arrays
import java.util.concurrent.Callable

class PhotoMatchActivity : BaseActivity(), Animation.AnimationListener {

    /**
     * Kept as a field so the Callable given to ShowIADS can start it after the ad step.
     */
    private var nextIntent: Intent? = null
    /**
     * Set to true only in Picasso's onSuccess callbacks and cleared by onResume when not returning
     * from a pick; matchClickEvent needs both isImage1 and isImage2.
     */
    private var isImage1 = false
    private var isImage2 = false
    private var yourName: String? = null
    private var partnerName: String? = null
    private var yourPhotoTextView: TextView? = null
    private var partnerPhotoTextView: TextView? = null
    private var yourPhotoImageView: ImageView? = null
    private var partnerPhotoImageView: ImageView? = null
    /**
     * onActivityResult runs before onResume when coming back from the chooser, so setting this
     * there makes the next onResume keep the loaded photos; onResume then sets it back to false.
     */
    private var isReturnFromImageSelect: Boolean = false
    /**
     * Remembers which slot was tapped across the trip to the chooser, because both slots use
     * request code 0.
     */
    private var imageViewId: Int = 0

    companion object {
        /**
         * Request code checked in onRequestPermissionsResult.
         */
        private val PERMISSION = 1
        /**
         * checkAndRequestPermissions reads this by position: index 0 is write, index 1 is read.
         */
        private val PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_match)

        // Preloads the interstitial that matchClickEvent shows before opening the result screen.
        ADSHelper.LoadInterstitialAd(ADSHelper.IAD_T_PHOTO)
        //Banner AD Code.
        MobileAds.initialize(this@PhotoMatchActivity.applicationContext)
        val mAdView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        val faceTypeface = Typeface.createFromAsset(assets, "fonts/scriptbl.ttf")

        this.yourPhotoTextView  = findViewById (R.id.yourPhotoTextView)
        this.partnerPhotoTextView  = findViewById (R.id.partnerPhotoTextView)

        yourPhotoTextView?.setTypeface(faceTypeface)
        partnerPhotoTextView?.setTypeface(faceTypeface)

        yourPhotoImageView = findViewById(R.id.yourPhotoImageView)
        partnerPhotoImageView = findViewById(R.id.partnerPhotoImageView)

        // Without extras both names stay null, and the labels read "null" followed by the photo_of
        // text, since Kotlin concatenation turns a null String? into "null"; matchClickEvent then
        // stops at its null check.
        val extras = intent.extras
        if (extras != null) {
            this.yourName = extras.getString("yourName")
            this.partnerName = extras.getString("partnerName")
        }

        yourPhotoTextView?.text = yourName + getString(R.string.photo_of)
        partnerPhotoTextView?.text = partnerName + getString(R.string.photo_of);
    }

    override fun onResume() {
        super.onResume()
        // Also runs on first start, which puts the placeholder image in both slots.
        if (!this.isReturnFromImageSelect) {
            yourPhotoImageView?.setImageResource(R.drawable.photoupload)
            partnerPhotoImageView?.setImageResource(R.drawable.photoupload)
            isImage1 = false
            isImage2 = false
        }
        this.isReturnFromImageSelect = false
    }

    fun imageClickEvent(view: View) {
        val builder = AlertDialog.Builder(this@PhotoMatchActivity)
        // Any view other than yourPhotoImageView is treated as the partner slot.
        val imageId = view.id

        if (imageId == R.id.yourPhotoImageView) {
            builder.setTitle(yourPhotoTextView?.text)
            imageViewId = R.id.yourPhotoImageView
        } else {
            builder.setTitle(partnerPhotoTextView?.text)
            imageViewId = R.id.partnerPhotoImageView
        }
        val items =
            arrayOf<CharSequence>(getString(R.string.choose_from_gallery), getString(R.string.cancel))

        // Item 0 is the gallery choice and item 1 is cancel. When permissions are missing, this
        // tap only sends the request, and the slot has to be tapped again after access is granted.
        builder.setItems(items) { dialog, item ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkAndRequestPermissions()) {
                    openDialog(dialog, item)
                }
            } else {
                openDialog(dialog, item)
            }
        }
        builder.show()
    }

    private fun openDialog(dialog: DialogInterface, item: Int) {
        if (item == 0) {
            dialog.dismiss()
            // GET_CONTENT is the chooser's main target, and the MediaStore ACTION_PICK intent is
            // added as an extra choice through EXTRA_INITIAL_INTENTS.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"

            val pickIntent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            pickIntent.type = "image/*"

            val chooserIntent = Intent.createChooser(intent, "Select Image")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(pickIntent))

            // Request code 0 is the only case onActivityResult handles.
            startActivityForResult(chooserIntent, 0)
        } else {
            dialog.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick leaves isReturnFromImageSelect false, so the following onResume clears
        // both slots and flags.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                0 -> {
                    try {
                        if (imageViewId == R.id.yourPhotoImageView) {
                            yourPhotoImageView?.scaleType = ImageView.ScaleType.FIT_XY
                            // Picasso loads asynchronously, so a match tap before onSuccess fires
                            // still sees isImage1 as false and shows the toast.
                            Picasso.get().load(data?.data).into(yourPhotoImageView,
                                object : Callback {
                                    override fun onSuccess() {
                                    findViewById<View>(R.id.scan_bar1).startAnimation(
                                        AnimationUtils.loadAnimation(applicationContext, R.anim.rotate)
                                    )
                                    this@PhotoMatchActivity.isImage1 = true                }

                                override fun onError(e: Exception) {
                                    this@PhotoMatchActivity.isImage1 = false
                                }
                            })
                        } else {
                            partnerPhotoImageView?.scaleType = ImageView.ScaleType.FIT_XY
                            Picasso.get().load(data?.data).into(partnerPhotoImageView,
                                object : Callback {
                                    override fun onSuccess() {
                                        findViewById<View>(R.id.scan_bar2).startAnimation(
                                            AnimationUtils.loadAnimation(applicationContext, R.anim.rotate)
                                        )
                                        this@PhotoMatchActivity.isImage2 = true
                                    }

                                    override fun onError(e: Exception) {
                                        this@PhotoMatchActivity.isImage2 = false
                                    }
                                })
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Set whether or not the load later succeeds, because onResume runs right
                    // after this callback returns.
                    this.isReturnFromImageSelect = true
                }
            }
        }
    }

    fun matchClickEvent(view: View) {
        if (isImage1 && isImage2) {
            val yourName = this.yourName
            val partnerName = this.partnerName
            if (yourName != null && partnerName != null) {
                // The average is saved, and the whole score object is passed to ResultActivity as
                // a serialized extra under "matchLoveScore".
                val matchLoveScore = MatchAlgorithms.photoMatchAlgorithm(yourName, partnerName)
                // Overwrites any earlier photo match score kept under the same key.
                saveScore(matchLoveScore.average)
                nextIntent = Intent()
                val bundle = Bundle()
                bundle.putSerializable("matchLoveScore", matchLoveScore)
                if (nextIntent != null) {
                    nextIntent!!.putExtras(bundle)
                }
                Log.d("Checking the array", "the array is - " + Arrays.toString(matchLoveScore.loveScores))
                if (nextIntent != null)
                    nextIntent!!.setClass(this@PhotoMatchActivity, ResultActivity::class.java)
                // ResultActivity is started from the Callable handed to ShowIADS, and only when
                // IAD_T_PHOTO is non-null.
                val interstitialAD = ADSHelper.IAD_T_PHOTO
                if (nextIntent != null && interstitialAD != null)
                    ADSHelper.ShowIADS(interstitialAD, Callable { startActivity(nextIntent) })
            }
        } else {
            Toast.makeText(this@PhotoMatchActivity, R.string.select_photos, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns to ActivityWelcome with the PHOTO match type and its name preselected, then finishes
     * this screen. The back button does the same.
     */
    fun resetMatch(view: View) {
        val bundle = Bundle()
        val activityWelcomeIntent = Intent(applicationContext, ActivityWelcome::class.java)
        bundle.putSerializable("selectedMatchType", MatchType.PHOTO)
        bundle.putString("name", getString(R.string.photo_match))
        activityWelcomeIntent.putExtras(bundle)
        startActivity(activityWelcomeIntent)
        this@PhotoMatchActivity.finish()
    }

    private fun saveScore(score: Float) {
        // apply() queues the write asynchronously, so the matchClickEvent flow does not wait for
        // the disk write.
        getSharedPreferences(Constants.SCORE, Context.MODE_PRIVATE).edit().putFloat(Constants.PHOTO_MATCH, score).apply()
    }

    /**
     * Opens a system chooser to send plain text made from the app_download_share and app_name2
     * strings.
     */
    fun share(view: View) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        val shareBody =  resources.getString(R.string.app_download_share)
        val shareSub = resources.getString(R.string.app_name2)
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.share_via)))
    }

    /**
     * Back goes through the same welcome intent as resetMatch instead of just finishing.
     */
    override fun onBackPressed() {
        val bundle = Bundle()
        val activityWelcomeIntent = Intent(applicationContext, ActivityWelcome::class.java)
        bundle.putSerializable("selectedMatchType", MatchType.PHOTO)
        bundle.putString("name", getString(R.string.photo_match))
        activityWelcomeIntent.putExtras(bundle)
        startActivity(activityWelcomeIntent)
        this@PhotoMatchActivity.finish()
    }

    override fun onAnimationStart(animation: Animation) {

    }
    override fun onAnimationEnd(animation: Animation) {

    }
    override fun onAnimationRepeat(animation: Animation) {

    }

    /**
     * Returns true only when both permissions are already granted. Otherwise it requests just the
     * missing ones, in write-then-read order, returns false, and the answer comes back in
     * onRequestPermissionsResult.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val permissionWriteStorage = ContextCompat.checkSelfPermission(this, PERMISSIONS[0])
        val permissionReadStorage = ContextCompat.checkSelfPermission(this, PERMISSIONS[1])
        val listPermissionsNeeded = ArrayList<String>()
        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (permissionReadStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(this,
                listPermissionsNeeded.toTypedArray(),
                PERMISSION
            )
            return false
        }

        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION) {
            // Starts at 1 and is ANDed with 1 for each grant or 0 for each denial, so any denial
            // makes it 0. An empty grantResults leaves it at 1.
            var isAllPermissionGranted = 1
            for (result in grantResults) {
                isAllPermissionGranted = isAllPermissionGranted and (if (result == PackageManager.PERMISSION_GRANTED) 1 else 0)
            }

            // The toast needs a denial and a first result that is not granted. For example,
            // [denied, granted] gives a flag of 0 and shows the toast, while [granted, denied]
            // also gives 0 but shows no toast.
            if (isAllPermissionGranted == 0 && !(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this, "You need to grant storage read permission to upload picture", Toast.LENGTH_LONG).show()
            }
        }

        // The base class is called for every request code after this handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
