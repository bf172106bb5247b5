// Stand-in for Cloud Firestore (firebase-firestore is not served by the registry): a document store
// in memory, loaded from the JSON file named by the system property firestore.data
// ({"collection": {"documentId": {fields}}}); no property gives an empty store. Listeners get the
// current snapshot when they register and again when DocumentReference.set changes their
// collection (set is used by tests). An unreadable file gives every listener an error instead.
package com.google.firebase.firestore

import java.io.File
import java.lang.reflect.Modifier
import java.util.TreeMap
import org.json.JSONArray
import org.json.JSONObject

class FirebaseFirestore private constructor() {
    private val collections = HashMap<String, TreeMap<String, Map<String, Any?>>>()
    private val registrations = mutableListOf<Registration>()
    private var loadError: String? = null

    private class Registration(val collection: String, val deliver: () -> Unit)

    init {
        val path = System.getProperty("firestore.data")
        if (!path.isNullOrBlank()) {
            try {
                val root = JSONObject(File(path).readText())
                for (name in root.keys()) {
                    val docs = root.getJSONObject(name)
                    val collection = collections.getOrPut(name) { TreeMap() }
                    for (id in docs.keys()) {
                        @Suppress("UNCHECKED_CAST")
                        collection[id] = plain(docs.getJSONObject(id)) as Map<String, Any?>
                    }
                }
            } catch (e: Exception) {
                loadError = "UNAVAILABLE: cannot read $path: ${e.message}"
            }
        }
    }

    fun collection(path: String): CollectionReference = CollectionReference(this, path)

    @Synchronized
    internal fun document(collection: String, id: String): DocumentSnapshot =
        DocumentSnapshot(id, collections[collection]?.get(id))

    @Synchronized
    internal fun query(collection: String): QuerySnapshot =
        QuerySnapshot(collections[collection].orEmpty().map { (id, data) -> DocumentSnapshot(id, data) })

    /**
     * Delivery happens at once, on the thread that registers or writes, unlike Firestore, which
     * delivers snapshots asynchronously, on the main thread by default.
     */
    internal fun <T> listen(collection: String, listener: EventListener<T>, read: () -> T): ListenerRegistration {
        val registration = Registration(collection) {
            val error = loadError
            if (error != null) listener.onEvent(null, FirebaseFirestoreException(error))
            else listener.onEvent(read(), null)
        }
        synchronized(this) { registrations.add(registration) }
        registration.deliver()
        return ListenerRegistration { synchronized(this) { registrations.remove(registration) } }
    }

    internal fun write(collection: String, id: String, data: Map<String, Any?>) {
        val listeners = synchronized(this) {
            collections.getOrPut(collection) { TreeMap() }[id] = HashMap(data)
            registrations.filter { it.collection == collection }
        }
        listeners.forEach { it.deliver() }
    }

    companion object {
        private var instance: FirebaseFirestore? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseFirestore = instance ?: FirebaseFirestore().also { instance = it }

        // JSON values as Firestore hands them out: HashMap, ArrayList, Long, Double, String, Boolean.
        private fun plain(value: Any?): Any? = when (value) {
            is JSONObject -> HashMap<String, Any?>().also { map -> value.keys().forEach { map[it] = plain(value.get(it)) } }
            is JSONArray -> ArrayList<Any?>().also { list -> for (i in 0 until value.length()) list.add(plain(value.get(i))) }
            is Int -> value.toLong()
            JSONObject.NULL -> null
            else -> value
        }
    }
}

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    fun document(id: String): DocumentReference = DocumentReference(firestore, path, id)

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen(path, listener) { firestore.query(path) }
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val collection: String,
    val id: String
) {
    /**
     * A document listener is called again whenever any document of its collection is set, unlike
     * Firestore, which notifies it only of changes to that document.
     */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.listen(collection, listener) { firestore.document(collection, id) }

    /** Replaces the document's fields (creating it if needed) and notifies the listeners. */
    fun set(data: Map<String, Any?>) = firestore.write(collection, id, data)
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : Exception(message)

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()

    fun size(): Int = documents.size
}

class DocumentSnapshot internal constructor(val id: String, private val fields: Map<String, Any?>?) {
    @Suppress("UNCHECKED_CAST")
    val data: Map<String, Any>? get() = fields?.filterValues { it != null } as Map<String, Any>?

    fun exists(): Boolean = fields != null

    fun get(field: String): Any? = fields?.get(field)

    /**
     * getString and getLong give null for a field of another type, unlike Firestore, which throws
     * a RuntimeException.
     */
    fun getString(field: String): String? = fields?.get(field) as? String

    fun getLong(field: String): Long? = (fields?.get(field) as? Number)?.toLong()

    /** Fills a new instance of a class with a no-argument constructor, field by field, by name. */
    fun <T> toObject(valueType: Class<T>): T? {
        val source = fields ?: return null
        val target = valueType.getDeclaredConstructor().newInstance()
        for (field in valueType.declaredFields) {
            val value = source[field.name] ?: continue
            if (Modifier.isStatic(field.modifiers)) continue
            field.isAccessible = true
            field.set(target, when (field.type) {
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> (value as Number).toInt()
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> (value as Number).toLong()
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> (value as Number).toDouble()
                else -> value
            })
        }
        return target
    }
}
