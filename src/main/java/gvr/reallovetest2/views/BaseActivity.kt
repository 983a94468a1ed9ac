/*
 * Common abstract base for the app's screens; it adds nothing beyond AppCompatActivity.
 */
package gvr.reallovetest2.views

import android.annotation.SuppressLint
import androidx.appcompat.app.AppCompatActivity

@SuppressLint("Registered")
abstract class BaseActivity : AppCompatActivity()
