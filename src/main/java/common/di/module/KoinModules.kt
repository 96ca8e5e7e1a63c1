/*
 * Registers the remote source and the use cases as singletons, resolved by type through get(), and
 * builds a FeedbackViewModel per owner from FeedbackUseCase.
 */
package common.di.module

import app.feedback.CameraUseCase
import app.feedback.FeedbackUseCase
import app.feedback.remote.FeedbackRemoteDataSource
import com.model.feedback.FeedbackViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The app's Koin definitions, started by MainApplication. */
val koinModules = module {
    single { FeedbackRemoteDataSource() }
    single { FeedbackUseCase(get()) }
    single { CameraUseCase(get()) }
    viewModel { FeedbackViewModel(get()) }
}
