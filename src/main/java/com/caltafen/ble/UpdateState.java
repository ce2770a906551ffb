package com.caltafen.ble;

/**
 * Package-private, so only com.caltafen.ble code can name these states.
 */
enum UpdateState {
    CHECK_DOWNLOAD,
    INIT_UPDATE,
    WAIT_UPDATE_START,
    SEND_FILE_BYTES,
    WAIT_NEXT_PKT,
    FINALIZE_UPDATE,
    EXIT_UPDATE,
};
