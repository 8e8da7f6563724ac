package VelneLor.android;

interface ConnectionListener {
    void onConnect();
    void onFailed();
}
