package com.jalderel.ai.feature.create.v2m

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jalderel.ai.R

/** V2M step 3: the finished result; download-all only toasts, V2M has no backend. */
class V2mFinalActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2m_final)
        findViewById<android.view.View>(R.id.v2m_btn_close).setOnClickListener(V2mFinalClickListener(this, 0))
        findViewById<android.view.View>(R.id.v2m_btn_download_all).setOnClickListener(V2mFinalClickListener(this, 1))
    }
}
