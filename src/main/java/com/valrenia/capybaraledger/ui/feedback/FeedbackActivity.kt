/*
 * Screen with two feedback contacts: an email row and a group row, plus a back button. The email
 * row opens a mailto compose intent, and a toast appears when no app accepts it. The group row
 * first tries a group-card deep link. If that fails, it copies the group number to the clipboard,
 * shows a toast and tries a second link bound to one package. If that also fails, it shows a
 * no-app toast.
 */
package com.valrenia.capybaraledger.ui.feedback

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.valrenia.capybaraledger.R

/**
 * 反馈页面Activity
 * 提供邮件和QQ群两种联系方式
 */
class FeedbackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        // 设置状态栏颜色与主题色一致，图标为白色
        window.statusBarColor = getColor(R.color.primary)
        WindowCompat.getInsetsController(window, window.decorView)?.isAppearanceLightStatusBars = false

        initViews()
    }

    private fun initViews() {
        // 返回按钮
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            finish()
        }

        // 邮箱行点击 → 跳转邮件应用
        findViewById<View>(R.id.layout_email).setOnClickListener {
            val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                // With ACTION_SENDTO, only apps that handle mailto links can take this intent.
                data = Uri.parse("mailto:feedback@mail.example")
                putExtra(Intent.EXTRA_SUBJECT, "水豚记账 - 用户反馈")
            }
            // startActivity throws when no app can handle the intent, and the catch turns that
            // into a toast.
            try {
                startActivity(emailIntent)
            } catch (e: Exception) {
                Toast.makeText(this, R.string.feedback_no_email_app, Toast.LENGTH_SHORT).show()
            }
        }

        // QQ群行点击 → 唤起QQ群名片页面，若无法唤起则复制群号
        findViewById<View>(R.id.layout_qq).setOnClickListener {
            // The group number comes from a string resource and is put into both deep links below.
            val qqGroupNumber = getString(R.string.feedback_qq_group)
            val qqCardIntent = Intent().apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=$qqGroupNumber&card_type=group&source=qrcode")
            }
            try {
                startActivity(qqCardIntent)
            } catch (e: Exception) {
                // 无法唤起QQ时，复制群号到剪贴板
                try {
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("QQ群号", qqGroupNumber)
                    clipboard.setPrimaryClip(clip)
                    // This toast appears before the second launch, so if that launch fails the
                    // user sees it followed by the no-app toast.
                    Toast.makeText(this, R.string.feedback_qq_group_copied, Toast.LENGTH_SHORT).show()
                    // 尝试打开QQ
                    val qqIntent = Intent().apply {
                        action = Intent.ACTION_VIEW
                        data = Uri.parse("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=$qqGroupNumber")
                        // setPackage limits the intent to that one package; if the package is
                        // missing, startActivity throws and the outer fallback toast appears.
                        setPackage("com.tencent.mobileqq")
                    }
                    startActivity(qqIntent)
                } catch (e2: Exception) {
                    Toast.makeText(this, R.string.feedback_no_qq_app, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
