/*
 * Writes a ledger's bills as a UTF-8 CSV file to a document Uri, and builds the create-document
 * intents and file names used for exports. The companion's intents ask the system picker for a
 * CSV, PDF or plain-text file, and exportToExcel writes into the chosen Uri. The Excel and Word
 * exports are really CSV and plain text, which is why generateFileName swaps their extensions.
 */
package com.valrenia.capybaraledger.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.valrenia.capybaraledger.data.model.Bill
import com.valrenia.capybaraledger.data.model.Ledger
import java.io.BufferedWriter
import java.io.IOException
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.text.Charsets

class BillExporter(private val context: Context) {
    /**
     * 导出为Excel可打开的CSV格式
     */
    @Throws(IOException::class)
    fun exportToExcel(uri: Uri, bills: List<Bill>, ledger: Ledger, startDate: String, endDate: String) {
        // If the resolver returns no stream, the call ends without writing or throwing. Output is
        // a BOM, a ledger-name line, a date-range line, a blank line, the header row, then one row
        // per bill; type 0 is shown as expense and any other value as income.
        context.contentResolver.openOutputStream(uri)?.use { outputStream ->
            BufferedWriter(OutputStreamWriter(outputStream, Charsets.UTF_8)).use { writer ->
                // 写入UTF-8 BOM，确保Excel正确识别中文
                writer.write("\uFEFF")
                
                // 写入账本信息
                writer.write("账本：${ledger.name}\n")
                writer.write("导出日期：$startDate 至 $endDate\n\n")
                
                // 写入表头
                writer.write("日期,时间,类型,分类,金额,备注,收/付款对象\n")
                
                // 写入数据
                bills.forEach { bill ->
                    writer.write("${bill.date},${bill.time},${if (bill.type == 0) "支出" else "收入"},${csvField(bill.category)},${bill.amount},${csvField(bill.note ?: "")},${csvField(bill.payee ?: "")}\n")
                }
            }
        }
    }

    /** A text field as CSV writes it: quoted, inner quotes doubled, where it holds a comma, quote or line break. */
    private fun csvField(text: String): String =
        if (text.any { it in ",\"\r\n" }) "\"${text.replace("\"", "\"\"")}\"" else text

    companion object {
        fun createExcelIntent(fileName: String): Intent {
            return Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "text/csv"  // CSV类型
                putExtra(Intent.EXTRA_TITLE, fileName)
            }
        }

        fun createPdfIntent(fileName: String): Intent {
            return Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "application/pdf"
                putExtra(Intent.EXTRA_TITLE, fileName)
            }
        }

        fun createWordIntent(fileName: String): Intent {
            return Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "text/plain"  // 纯文本类型
                putExtra(Intent.EXTRA_TITLE, fileName)
            }
        }

        fun generateFileName(ledgerName: String, extension: String): String {
            // The timestamp uses the device's local time zone and default locale.
            val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            val timestamp = dateFormat.format(Date())
            // Example: ("Home", "xls") gives "Home_<yyyyMMdd_HHmmss>.csv"; "doc" becomes txt, and
            // any other extension, such as pdf, is kept.
            val finalExtension = when(extension) {
                "xls" -> "csv"
                "doc" -> "txt"
                else -> extension
            }
            return "${ledgerName}_$timestamp.$finalExtension"
        }
    }
}
