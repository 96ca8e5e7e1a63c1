/*
 * Forwards a feedback request unchanged to the remote data source and returns its ApiResult as is.
 * The source is exposed as a Java field.
 */
package app.feedback

import app.feedback.remote.FeedbackRemoteDataSource
import com.app.model.FeedbackRequest
import com.app.model.result.ApiResult

class FeedbackUseCase(@JvmField val feedbackRemoteDataSource: FeedbackRemoteDataSource) {

    /**
     * 获取反馈信息
     * @param body 请求体参数
     */
    suspend fun feedback(body: FeedbackRequest): ApiResult<String> {
        return feedbackRemoteDataSource.feedback(body)
    }
}
