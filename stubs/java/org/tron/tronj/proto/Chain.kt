// Stand-in for tronj's generated Chain protos (org.tron.tronj.proto, served by no registry): hands on
// to trident's org.tron.trident.proto.Chain (io.github.tronprotocol:trident). Kotlin cannot reach
// nested classes through a typealias, so each class here wraps the trident message or builder
// (exposed as `trident`) and forwards what callers use; the bytes are trident's.
package org.tron.tronj.proto

import com.google.protobuf.Any
import com.google.protobuf.ByteString

import org.tron.trident.proto.Chain as TridentChain

object Chain {

    class Transaction(val trident: TridentChain.Transaction) {

        val rawData: raw
            get() = raw(trident.rawData)

        fun toBuilder(): Builder = Builder(trident.toBuilder())

        fun toByteArray(): ByteArray = trident.toByteArray()

        override fun toString(): String = trident.toString()

        class Builder internal constructor(val trident: TridentChain.Transaction.Builder) {

            /** Edits this builder's raw data in place. */
            val rawDataBuilder: raw.Builder
                get() = raw.Builder(trident.rawDataBuilder)

            fun setRawData(value: raw): Builder = apply { trident.setRawData(value.trident) }

            fun addSignature(value: ByteString): Builder = apply { trident.addSignature(value) }

            fun build(): Transaction = Transaction(trident.build())
        }

        class raw(val trident: TridentChain.Transaction.raw) {

            fun toBuilder(): Builder = Builder(trident.toBuilder())

            fun toByteArray(): ByteArray = trident.toByteArray()

            class Builder internal constructor(val trident: TridentChain.Transaction.raw.Builder) {

                fun setRefBlockBytes(value: ByteString): Builder = apply { trident.setRefBlockBytes(value) }

                fun setRefBlockNum(value: Long): Builder = apply { trident.setRefBlockNum(value) }

                fun setRefBlockHash(value: ByteString): Builder = apply { trident.setRefBlockHash(value) }

                fun setExpiration(value: Long): Builder = apply { trident.setExpiration(value) }

                fun setData(value: ByteString): Builder = apply { trident.setData(value) }

                fun addContract(value: Contract.Builder): Builder = apply { trident.addContract(value.trident) }

                fun setTimestamp(value: Long): Builder = apply { trident.setTimestamp(value) }

                /** Fee limit in sun. */
                fun setFeeLimit(value: Long): Builder = apply { trident.setFeeLimit(value) }

                fun build(): raw = raw(trident.build())
            }
        }

        class Contract private constructor() {

            enum class ContractType(val trident: TridentChain.Transaction.Contract.ContractType) {
                TransferContract(TridentChain.Transaction.Contract.ContractType.TransferContract),
                TriggerSmartContract(TridentChain.Transaction.Contract.ContractType.TriggerSmartContract)
            }

            class Builder internal constructor(val trident: TridentChain.Transaction.Contract.Builder) {

                /** A null type throws NullPointerException, as in protobuf. */
                fun setType(value: ContractType?): Builder = apply { trident.setType(value?.trident) }

                fun setParameter(value: Any): Builder = apply { trident.setParameter(value) }
            }

            companion object {
                @JvmStatic
                fun newBuilder(): Builder = Builder(TridentChain.Transaction.Contract.newBuilder())
            }
        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder = Builder(TridentChain.Transaction.newBuilder())
        }
    }
}
