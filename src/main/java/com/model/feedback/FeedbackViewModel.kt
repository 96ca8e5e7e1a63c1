package com.model.feedback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.feedback.FeedbackUseCase
import com.app.model.FeedbackRequest
import com.app.model.result.ApiResult
import com.common.mvvm.viewmodel.BaseViewModel
import kotlinx.coroutines.launch

class FeedbackViewModel(private val feedbackUseCase: FeedbackUseCase) : BaseViewModel() {

    private val submitResult = MutableLiveData<String>()

    /** The text to show once a submission ends: the answer's data, else a thanks text, or the error's text. */
    fun getSubmitResult(): LiveData<String> = submitResult

    fun submitFeedback(request: FeedbackRequest) {
        viewModelScope.launch {
            when (val result = feedbackUseCase.feedback(request)) {
                // The API answers feedback with no data, so a null data falls back to the thanks text.
                is ApiResult.Success -> submitResult.value = (result.data as String?) ?: "提交成功，感谢您的反馈"
                is ApiResult.Error -> submitResult.value = result.exception.message.toString()
            }
        }
    }
}
