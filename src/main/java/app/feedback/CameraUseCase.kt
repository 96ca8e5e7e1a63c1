/*
 * Declares a use case constructed from a feedback remote data source, with no members.
 */
package app.feedback

import app.feedback.remote.FeedbackRemoteDataSource

class CameraUseCase(feedbackRemoteDataSource: FeedbackRemoteDataSource)
