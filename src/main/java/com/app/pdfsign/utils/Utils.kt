/*
 * Holds helpers shared by the app. They convert dp to pixels, turn failures into null, read keys
 * from the JCSP store, restart the process, format protocol titles and update list LiveData.
 * getOGRN relies on tryOrNull, so a certificate without the field gives null rather than an
 * exception.
 */
package com.app.pdfsign.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.util.TypedValue
import androidx.lifecycle.MutableLiveData
import com.app.pdfsign.R
import com.app.pdfsign.network.ProtocolRow
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.x500.style.IETFUtils
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder
import ru.CryptoPro.JCP.params.JCPProtectionParameter

/**
 * Uses the system display metrics, not a context's, so per-context overrides are ignored. For
 * example, 16.toPx on a screen of density 2.0 gives 32f.
 */
val Number.toPx get() = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    this.toFloat(),
    Resources.getSystem().displayMetrics
)

/**
 * Catches Exception only, so Errors still propagate. Every other failure, expected or not, becomes
 * null.
 */
fun <T> tryOrNull(block: () -> T): T? = try {
    block()
} catch (exception: Exception) {
    null
}

fun KeyStore.getPrivateKey(alias: String?, password: String): PrivateKey {
    val pp = JCPProtectionParameter(password.toCharArray())
    // An unknown alias fails here, because getEntry then returns null and entry is declared
    // non-null. A wrong password fails inside getEntry.
    val entry: KeyStore.Entry = getEntry(alias, pp)
    val clazz: Class<*> = entry.javaClass
    // The entry class is provider-specific, so its private key is read via reflection
    val methodGetPrivateKey = clazz.getDeclaredMethod("getPrivateKey")
    // A failure inside the provider's method arrives wrapped in InvocationTargetException. A
    // result that is not a PrivateKey fails the cast.
    return methodGetPrivateKey.invoke(entry) as PrivateKey
}

fun rebirth(context: Context) {
    val packageManager: PackageManager = context.packageManager
    // The !! throws if the package has no launch activity.
    val intent: Intent = packageManager.getLaunchIntentForPackage(context.packageName)!!
    val componentName: ComponentName? = intent.component
    // makeRestartActivityTask adds the new-task and clear-task flags, so the launcher activity
    // starts on a fresh task. SignInTest checks for FLAG_ACTIVITY_CLEAR_TASK.
    val restartIntent = Intent.makeRestartActivityTask(componentName)
    context.startActivity(restartIntent)
    // Ends the process right after requesting the start, so nothing after a call to rebirth runs.
    // Tests refuse the exit with exitRefused so they can inspect the restart intent.
    Runtime.getRuntime().exit(0)
}

/**
 * Only the dashes in pdate change, so dd-MM-yyyy text becomes dd.MM.yyyy. The order of the date
 * parts is kept as given.
 */
fun ProtocolRow.formatTitle(ctx: Context) = ctx.getString(R.string.dated, prnum, pdate.replace("-", "."))

fun <T> MutableLiveData<MutableList<T>>.updateList(block: MutableList<T>.() -> Unit): MutableList<T> {
    // Works on a copy, so observers get a new list instance and the current value is never changed
    // in place. A null value starts from an empty list.
    val list = this.value?.toMutableList() ?: mutableListOf()
    block(list)
    // postValue delivers later on the main thread, so value may still hold the old list right
    // after this call. The returned copy is the new content.
    this.postValue(list)
    return list
}

fun X509Certificate.getOGRN(): String? {
    // 1.2.643.100.1 – object identifier of OGRN in Russian certificates
    // intern() - returns the shared canonical instance of the identifier
    return tryOrNull {
        // Indexing [0] throws when the subject has no such RDN, and tryOrNull turns that into
        // null. If the RDN holds several values, only the first is read.
        IETFUtils.valueToString(
            JcaX509CertificateHolder(this).subject
                .getRDNs(ASN1ObjectIdentifier("1.2.643.100.1").intern())[0].first.value
        )
    }
}
