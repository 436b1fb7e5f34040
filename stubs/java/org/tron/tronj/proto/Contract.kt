// Stand-in for tronj's generated Contract protos (org.tron.tronj.proto, served by no registry): hands
// on to trident's org.tron.trident.proto.Contract (io.github.tronprotocol:trident). Kotlin cannot
// reach nested classes through a typealias, so each builder wraps trident's builder and is itself a
// Message.Builder (all its protobuf members go to trident's); build() gives trident's message.
package org.tron.tronj.proto

import com.google.protobuf.ByteString
import com.google.protobuf.Message

import org.tron.trident.proto.Contract as TridentContract

object Contract {

    class TransferContract private constructor() {

        class Builder internal constructor(private val trident: TridentContract.TransferContract.Builder) :
            Message.Builder by trident {

            /** Amount in sun. */
            var amount: Long
                get() = trident.amount
                @JvmName("assignAmount") set(value) {
                    trident.amount = value
                }

            var ownerAddress: ByteString
                get() = trident.ownerAddress
                @JvmName("assignOwnerAddress") set(value) {
                    trident.ownerAddress = value
                }

            var toAddress: ByteString
                get() = trident.toAddress
                @JvmName("assignToAddress") set(value) {
                    trident.toAddress = value
                }

            fun setAmount(value: Long): Builder = apply { trident.amount = value }

            fun setOwnerAddress(value: ByteString): Builder = apply { trident.ownerAddress = value }

            fun setToAddress(value: ByteString): Builder = apply { trident.toAddress = value }

            override fun build(): TridentContract.TransferContract = trident.build()
        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder = Builder(TridentContract.TransferContract.newBuilder())
        }
    }

    class TriggerSmartContract private constructor() {

        class Builder internal constructor(private val trident: TridentContract.TriggerSmartContract.Builder) :
            Message.Builder by trident {

            fun setOwnerAddress(value: ByteString): Builder = apply { trident.ownerAddress = value }

            fun setContractAddress(value: ByteString): Builder = apply { trident.contractAddress = value }

            /** ABI-encoded call data. */
            fun setData(value: ByteString): Builder = apply { trident.data = value }

            override fun build(): TridentContract.TriggerSmartContract = trident.build()
        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder = Builder(TridentContract.TriggerSmartContract.newBuilder())
        }
    }
}
