/*
 * Shares one UDP socket on port 12345 across the process, for sending ASCII datagrams, broadcast
 * or directed, and for receiving text datagrams. The single instance binds when the companion is
 * initialised, with broadcast enabled and a 10-second receive timeout. Sending and receiving use
 * the same socket, and every message is sent to port 12345 on the target.
 */
package com.lordabex.lordabex.android.util

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketAddress

class Udp private constructor() {
    companion object {
        /**
         * If the port is already bound, the DatagramSocket constructor throws during
         * initialisation.
         */
        val current = Udp()
    }
    private val port = 12345
    private val passiveSocket = DatagramSocket(port).apply {
        broadcast = true
        // receive throws SocketTimeoutException after 10 s without a datagram.
        soTimeout = 10000
    }
    val localAddress: InetAddress
        get() = passiveSocket.localAddress
    val localSocketAddress: SocketAddress
        get() = passiveSocket.localSocketAddress
    fun broadcast(message: String, ip: InetAddress? = null) {
        val bytes = message.toByteArray(Charsets.US_ASCII)
        // A null ip sends to the limited broadcast address.
        passiveSocket.send(DatagramPacket(bytes, bytes.size, ip ?: InetAddress.getByName("255.255.255.255"), port))
    }
    fun receive(): Pair<String, InetAddress> {
        // Datagrams longer than 1024 bytes are truncated to fit the buffer.
        val buf = ByteArray(1024)
        val pack = DatagramPacket(buf, buf.size)
        passiveSocket.receive(pack)
        return Pair(String(pack.data, 0, pack.length, Charsets.UTF_8), pack.address)
    }
    fun isValidAddress(ip: String): Boolean {
        return try {
            // Hostnames are resolved too, which may need a DNS lookup; any failure returns false.
            InetAddress.getByName(ip)
            true
        } catch (e: Exception) {
            false
        }
    }
    // Does nothing; the shared socket stays open.
    fun close() {
    }
}
