/*
 * Process-wide publish hub: receivers register with the single instance, and sendMessage hands
 * each message to every registered receiver in no set order, since they sit in a HashSet.
 * Registering the same receiver twice keeps one entry. Sending, registering and unregistering all
 * lock the set, so another thread that registers or unregisters during a send waits until delivery
 * ends.
 */
package VelneLor.android;

import java.util.HashSet;

public class MessageManager {
    //////////////////////////////////////
    // フィールド
    HashSet<Receiver> m_receivers = new HashSet<>();

    //////////////////////////////////////
    // メソッド-インスタンス
    static MessageManager m_instance;
    public static MessageManager getInstance() {
        if (m_instance==null) {
            m_instance = new MessageManager();
        }
        return m_instance;
    }
    private MessageManager(){
    }

    //////////////////////////////////////
    // メソッド-
    public void sendMessage(Object message) {
        synchronized (m_receivers) {
            for (Receiver receiver : m_receivers) {
                receiver.onReceive(message);
            }
        }
    }

    public void registerReceiver(Receiver receiver) {
        synchronized (m_receivers) {
            m_receivers.add(receiver);
        }
    }
    public void unregisterReceiver(Receiver receiver) {
        synchronized (m_receivers) {
            m_receivers.remove(receiver);
        }
    }

    //////////////////////////////////////
    // メンバークラス
    public interface Receiver {
        void onReceive(Object message);
    }
}
