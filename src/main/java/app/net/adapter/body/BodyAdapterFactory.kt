/*
 * Lets Retrofit serve service methods declared as Call<BodyCallAdapter<T>>. Both type levels are
 * checked by raw type, and T becomes the result type handed to a BodyAdapter.
 */
package app.net.adapter.body

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class BodyAdapterFactory : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): BodyAdapter<*>? {
        // Returning null tells Retrofit to ask the next registered factory.
        if (getRawType(returnType) != Call::class.java) return null

        val callType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(callType) != BodyCallAdapter::class.java) return null

        val resultType = getParameterUpperBound(0, callType as ParameterizedType)
        return BodyAdapter<Any>(resultType)
    }
}
