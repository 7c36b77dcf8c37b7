/*
 * Reformats a phone EditText as digits are typed and rejects input beyond ten digits.
 * onTextChanged strips non-digits, formats them with formatPhone and records the typed text, or
 * flags an overflow. afterTextChanged then restores the last recorded text if flagged and moves
 * the cursor to the end.
 */
package com.dalbero.brush.base.widgets

import android.text.Editable
import android.widget.EditText
import com.dalbero.brush.base.ext.formatPhone

/**
 * 格式化手机号输入框
 */
class PhoneFormatTextWatcher(private val phoneEditText: EditText) : DefaultTextWatcher() {

    private var previousText = phoneEditText.text.toString()
    private val maxLength = 10
    private val nonDigits = "\\D".toRegex()
    private var shouldSetPreviousText: Boolean = false

    init {
        previousText = phoneEditText.text.toString()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s == null) {
            return
        }
        // Detached while setText runs, so the change made here does not re-enter this watcher.
        removeTextChangedListener()

        // 用于去掉输入过程中,中间的 - 符号
        var justNumbers = s.toString().replace(nonDigits, "")
        // A single-character deletion at position 4 or 5 also drops the digit at index 2 of the
        // digits-only string.
        if (count == 0 && before == 1 && (start == 4 || start == 5)) {
            justNumbers = justNumbers.removeRange(2 until 3)
        }
        if (justNumbers.length > maxLength) {
            // On overflow nothing is set here; afterTextChanged puts back previousText.
            shouldSetPreviousText = true
        } else {
            shouldSetPreviousText = false
            val phone = formatPhone(justNumbers)
            setText(phone)
            previousText = s.toString()
        }
        addTextChangedListener()
    }

    override fun afterTextChanged(s: Editable?) {
        removeTextChangedListener()
        if (shouldSetPreviousText) {
            setText(previousText)
            shouldSetPreviousText = false
        }
        setSelection()
        addTextChangedListener()
    }

    private fun removeTextChangedListener() {
        phoneEditText.removeTextChangedListener(this)
    }

    private fun addTextChangedListener() {
        phoneEditText.addTextChangedListener(this)
    }

    private fun setText(text: String?) {
        phoneEditText.setText(text)
    }

    private fun setSelection() {
        val etext: Editable? = phoneEditText.text
        if (etext != null) {
            phoneEditText.setSelection(etext.length)
        }
    }

}
