/*
 * Runs work on the IO dispatcher while publishing loading state, and turns failures into error
 * events made of a title and a message. launchOnIO drives loadingStateData and passes any
 * exception to showError, which builds the text on the main thread.
 */
package com.app.pdfsign.viewmodel.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.app.pdfsign.R
import com.app.pdfsign.utils.Event
import com.app.pdfsign.utils.FromServerException
import com.app.pdfsign.utils.loadingstate.LoadingState
import com.google.gson.JsonSyntaxException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.CryptoPro.JCP.KeyStore.InvalidPasswordException

open class BaseViewModel(application: Application):
    AndroidViewModel(application) {

    val loadingStateData = MutableLiveData<LoadingState>()
    val eventsData = MutableLiveData<Event>()
    val errorsData = MutableLiveData<Event>()

    protected val context get() = getApplication<Application>()

    /**
     * With loading false, no state is published, but errors are still reported.
     */
    protected fun launchOnIO(
        loading: Boolean = true,
        task: suspend CoroutineScope.() -> Unit
    ): Job {
        // This is set synchronously with setValue, so launchOnIO must be called from the main
        // thread.
        if (loading) loadingStateData.value = LoadingState.LOADING
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                // coroutineScope waits for any children the task launches, so LOADED is posted
                // only after all of them finish, and their failures reach the catch below.
                coroutineScope { task() }
                if (loading) loadingStateData.postValue(LoadingState.LOADED)
            } catch (e: Exception) {
                showError(e)
                if (loading) loadingStateData.postValue(LoadingState.ERROR)
            }
        }
    }

    /**
     * Known exceptions map to a string resource, and -1 marks none. An UnknownHostException gives
     * the generic title with the connection error text, while an unmapped exception shows its own
     * localized message.
     */
    protected suspend fun showError(e: Throwable) = withContext(Dispatchers.Main) {
        // Cancellation is not treated as an error and posts no event.
        if (e is CancellationException) return@withContext
        e.printStackTrace()
        val errorRes = when (e) {
            is InvalidPasswordException -> R.string.invalid_key_password
            is UnknownHostException, is JsonSyntaxException -> R.string.error_connecting_to_server
            else -> -1
        }
        // A FromServerException keeps its own title and message, falling back to the generic error
        // title and empty text.
        when (e) {
            is FromServerException -> errorsData.postValue(
                Event(
                    EVENT_TYPE_ERROR, Pair(
                        e.title ?: context.getString(R.string.error),
                        e.mess ?: ""
                    )
                )
            )
            else -> errorsData.postValue(
                Event(
                    EVENT_TYPE_ERROR, Pair(
                        context.getString(R.string.error),
                        if (errorRes == -1) e.localizedMessage
                        else context.getString(errorRes)
                    )
                )
            )
        }
    }

    companion object {

        const val EVENT_TYPE_ERROR = "error"

    }
}
