package com.dorronor.common.fragment

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel

/**
 * 输入验证码, opened once the server has sent the code; it tells ValidateCodeViewModel while it
 * is showing.
 */
class InputValidateCodeFragment : Fragment() {
    override fun onResume() {
        super.onResume()
        // onResume and onPause come in pairs, so the shared flag is true only while this fragment
        // is in front.
        requireActivity().obtainViewModel(ValidateCodeViewModel::class.java).inputCodeWindow = true
    }

    override fun onPause() {
        super.onPause()
        requireActivity().obtainViewModel(ValidateCodeViewModel::class.java).inputCodeWindow = false
    }

    companion object {
        /**
         * "from" names the screen that opened the input, such as validateCodeLogin.
         */
        fun buildArgs(from: String) = Bundle().apply { putString("from", from) }
    }
}
