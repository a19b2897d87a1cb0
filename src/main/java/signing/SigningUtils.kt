package signing

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Build
import java.security.MessageDigest

/** The signing certificates of an installed package, and their SHA-256 fingerprints. */
object SigningUtils {
    /** The package's signing certificates; [info] must be read with the signing-certificate flag. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun signatures(info: PackageInfo): Array<Signature> {
        if (Build.VERSION.SDK_INT >= 28) {
            val signing = info.signingInfo ?: return emptyArray()
            return (if (signing.hasMultipleSigners()) signing.apkContentsSigners else signing.signingCertificateHistory) ?: emptyArray()
        }
        return info.signatures ?: emptyArray()
    }

    /** Lower-case hex SHA-256 of the certificate. */
    @JvmStatic
    fun fingerprint(signature: Signature): String =
        MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()).joinToString("") { "%02x".format(it) }
}
