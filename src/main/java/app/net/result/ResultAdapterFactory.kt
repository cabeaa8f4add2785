/*
 * Supplies a ResultAdapter for methods returning Call<ApiResult<T>>. It unwraps both type levels
 * by raw type and hands T to the adapter, while other return types get null.
 */
package app.net.result

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class ResultAdapterFactory : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): ResultAdapter<*>? {
        if (getRawType(returnType) != Call::class.java) return null

        val callType = getParameterUpperBound(0, returnType as ParameterizedType)
        // A bare Call<T> is left to other factories.
        if (getRawType(callType) != ApiResult::class.java) return null

        val resultType = getParameterUpperBound(0, callType as ParameterizedType)
        return ResultAdapter<Any>(resultType)
    }
}
