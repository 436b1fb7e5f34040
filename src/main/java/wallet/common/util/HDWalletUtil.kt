/*
 * Builds a fresh random mnemonic through bitcoinj's DeterministicSeed from SecureRandom entropy.
 * It returns the words as one space-separated string. The passphrase goes into the seed but does
 * not change the words.
 */
package wallet.common.util

import java.security.SecureRandom

import org.bitcoinj.wallet.DeterministicSeed

object HDWalletUtil {
    //生成助记词
    fun generateMnemonic(): String {
        return generateMnemonicByPwd("")
    }

    //根据密码生成助记词
    fun generateMnemonicByPwd(passphrase: String): String {
        val sb = StringBuilder()
        val rand = SecureRandom() // 获取随机数源
        val seed =
            DeterministicSeed(rand, 128, passphrase) //128表示12个助记词 ，其他方式就是256 ；参数3表示密码
        val mnemonicCode: MutableList<String>? = seed.mnemonicCode
        // Each word is followed by a space, and the trailing space is trimmed below.
        for (temp in mnemonicCode!!) {
            sb.append(temp).append(" ") //模拟空格
        }
        val temp = sb.toString()
        return temp.trim { it <= ' ' }
    }

}
