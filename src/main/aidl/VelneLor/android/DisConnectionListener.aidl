package VelneLor.android;

interface DisConnectionListener {
    void onDisConnect();
}
