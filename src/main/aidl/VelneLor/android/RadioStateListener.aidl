package VelneLor.android;

interface RadioStateListener {
    void onEnable();
    void onFailed();
}
