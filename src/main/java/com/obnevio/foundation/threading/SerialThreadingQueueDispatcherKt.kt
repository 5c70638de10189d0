package com.obnevio.foundation.threading
