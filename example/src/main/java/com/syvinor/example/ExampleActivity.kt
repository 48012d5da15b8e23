/*
 * Builds the example host's only screen in code, with no layout file: a white, vertically centred
 * column holding a black title and one button that has no click listener.
 */
package com.syvinor.example

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The example host's one screen: a title and a button, nothing of the library.
 */
class ExampleActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.WHITE)
            addView(TextView(this@ExampleActivity).apply {
                text = "Example host app"
                textSize = 24f
                setTextColor(Color.BLACK)
            })
            // This is the only Button on the screen, so the tests find it with
            // filterIsInstance<Button>().single() and tap it.
            addView(Button(this@ExampleActivity).apply { text = "Do something" })
        })
    }
}
