/*
 * Shows the statement layout and hands its back button to StatementClickListener with code 2.
 */
package com.orange.onekeylockscreen

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.dalnolin.pseudo.ui.StatementClickListener

class StatementActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statement)

        val backButton = findViewById<ImageView>(R.id.statement_back)
        backButton.setOnClickListener(StatementClickListener(this, 2))
    }
}
