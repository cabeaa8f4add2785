/*
 * Picks a ResultCallAdapter for methods returning Call<CallResult<T>> or
 * Call<Call<CallResult<T>>>, and passes T on as the result type. Any other shape returns null, so
 * Retrofit moves on to another factory.
 */
package app.net.adapter.result

import android.util.Log
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class ResultOrBodyAdapterFactory : CallAdapter.Factory() {

    // Handles both Call<CallResult<T>> and Call<Call<CallResult<T>>>
    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): ResultCallAdapter<*>? {
        if (getRawType(returnType) != Call::class.java) return null

        val callType = getParameterUpperBound(0, returnType as ParameterizedType)

        Log.d("BankApp", "*= {" + getRawType(callType) + ")}");

        return when(getRawType(callType)) {
            CallResult::class.java -> {
                // Example: Call<CallResult<User>> arrives here with callType CallResult<User>, so
                // the adapter is given User.
                ResultCallAdapter<Any>(getParameterUpperBound(0, callType as ParameterizedType))
            }
            Call::class.java -> {
                val resultType = getParameterUpperBound(0, callType as ParameterizedType)
                // The doubly wrapped form is accepted only when the innermost type is CallResult,
                // so Call<Call<String>> yields null.
                when(getRawType(resultType)) {
                    CallResult::class.java -> {
                        ResultCallAdapter<Any>(getParameterUpperBound(0, resultType as ParameterizedType))
                    }
                    else -> null
                }
            }
            else -> null
        }
    }
}
