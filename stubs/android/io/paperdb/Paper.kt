// Stand-in for Paper (io.paperdb): each key is a file under the app's files dir holding the value
// serialised with Kryo; reading a missing key gives null. Only the members the app calls.
package io.paperdb

import android.content.Context
import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy
import org.objenesis.strategy.StdInstantiatorStrategy
import java.io.File

object Paper {
    private var directory: File? = null

    fun init(context: Context?) {
        directory = File(context!!.filesDir, "io.paperdb").apply { mkdirs() }
    }

    fun book() = Book(directory!!)
}

class Book(private val directory: File) {
    private val kryo = Kryo().apply {
        isRegistrationRequired = false
        instantiatorStrategy = DefaultInstantiatorStrategy(StdInstantiatorStrategy())
    }

    fun <T> write(key: String, value: T): Book {
        // Writes the file in place, without the backup file Paper keeps for recovery.
        Output(File(directory, key).outputStream()).use { kryo.writeClassAndObject(it, value) }
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> read(key: String): T {
        val file = File(directory, key)
        if (!file.exists()) return null as T
        return Input(file.inputStream()).use { kryo.readClassAndObject(it) } as T
    }
}
